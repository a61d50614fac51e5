/*
 * Lists the user's orders as trade number, plan, amount and status label. Tapping an unpaid order
 * starts method choice and payment; a failure shows as an alert.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.dataOrThrow
import com.github.kr328.clash.data.remote.panelMessage
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/** The user's orders; an unpaid one is paid when chosen. */
class OrdersActivity : ListScreenActivity("我的订单") {
    override suspend fun load() {
        val orders = NetworkModule.getShopApi().getOrders().dataOrThrow()
        // Labels are indexed by status: 0 gives the first label, 2 the third, and a null status
        // counts as 0. A status past the end, such as 7, gives an empty label.
        val status = listOf("待支付", "开通中", "已取消", "已完成", "已折抵")
        // total_amount is in hundredths and printed with two decimals, so 1999 shows as 19.99 and
        // null as 0.00.
        show(orders.map {
            "${it.trade_no}\n${it.plan?.name ?: ""}  ¥%.2f  ${status.getOrElse(it.status ?: 0) { "" }}".format((it.total_amount ?: 0) / 100.0)
        }, "暂无订单") { index ->
            if (orders[index].status == 0) lifecycleScope.launch {
                // Only status 0 reaches here. The tap launches its own coroutine, so errors are
                // caught inside it rather than by the list load.
                try {
                    choosePaymentAndPay(orders[index].trade_no)
                } catch (e: Exception) {
                    CustomAlertDialog.showAlert(this@OrdersActivity, "支付失败", e.panelMessage())
                }
            }
        }
    }
}
