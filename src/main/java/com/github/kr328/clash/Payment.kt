/*
 * Payment flow shared by the shop and order screens. choosePaymentAndPay fetches the methods and
 * shows them in a dialog, and the chosen one is paid through pay in a new coroutine. pay opens a
 * returned payment URL in the browser, or otherwise shows the answer.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.dataOrThrow
import com.github.kr328.clash.data.remote.panelMessage
import com.github.kr328.clash.data.repository.ShopRepository
import com.github.kr328.clash.data.repository.checkout
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/** Asks for a payment method, then pays the order with it. */
internal suspend fun AppCompatActivity.choosePaymentAndPay(tradeNo: String) {
    // A failure here is thrown to the caller, whose own catch shows it.
    val methods = NetworkModule.getShopApi().getPaymentMethods().dataOrThrow()
    // The selection launches pay separately, so the caller's try does not cover payment and pay
    // catches its own errors.
    AlertDialog.Builder(this)
        .setTitle("选择支付方式")
        .setItems(methods.map { it.name }.toTypedArray()) { _, which ->
            lifecycleScope.launch { pay(tradeNo, methods[which].id) }
        }
        .show()
}

/** A payment URL opens in the browser; any other answer is shown as a message. */
internal suspend fun AppCompatActivity.pay(tradeNo: String, methodId: Int) {
    try {
        val result = ShopRepository(NetworkModule.getShopApi()).checkout(tradeNo, methodId)
        val url = result.paymentUrl
        if (!url.isNullOrEmpty()) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            // The server's message wins. Without one, status 1 gives the success text and any
            // other status the waiting text.
            CustomAlertDialog.showAlert(this, "支付", result.message ?: if (result.status == 1) "支付成功" else "等待支付")
        }
    } catch (e: Exception) {
        CustomAlertDialog.showAlert(this, "支付失败", e.panelMessage())
    }
}
