/*
 * Lists the panel's plans with their monthly price. Tapping one saves a monthly order and hands
 * its trade number to the payment flow; a failure at either step shows in an alert.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.data.model.OrderRequest
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.dataOrThrow
import com.github.kr328.clash.data.remote.panelMessage
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/** The panel's plans; choosing one orders it for a month and pays. */
class ShopActivity : ListScreenActivity("商店") {
    override suspend fun load() {
        val plans = NetworkModule.getShopApi().getPlans().dataOrThrow()
        // month_price is in hundredths, so 2500 shows as 25.00 and null as 0.00.
        show(plans.map { "${it.name}  ¥%.2f/月".format((it.month_price ?: 0) / 100.0) }, "暂无套餐") { index ->
            lifecycleScope.launch {
                try {
                    // The order is always for the monthly period, and the answer's data is the
                    // trade number used for payment.
                    val tradeNo = NetworkModule.getShopApi().saveOrder(OrderRequest(plans[index].id, "month_price")).dataOrThrow()
                    choosePaymentAndPay(tradeNo)
                } catch (e: Exception) {
                    CustomAlertDialog.showAlert(this@ShopActivity, "下单失败", e.panelMessage())
                }
            }
        }
    }
}
