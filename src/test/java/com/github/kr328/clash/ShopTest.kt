/*
 * Robolectric tests of the shop, the order list, checkout answers, invite codes, the website link,
 * the traffic log and the settings lines. setUp stages two payment methods, 余额支付 with id 1 and
 * 在线支付 with id 2. choose picks a list row and then a method by its position in the dialog, so
 * position 1 sends method 2. Opened links are checked through waitForView, and amounts come in
 * cents: 1500 shows as ¥15.00.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.config.RemoteConfigManager
import com.github.kr328.clash.data.manager.AppConfigManager
import com.github.kr328.clash.data.model.PaymentResultDto
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.repository.ShopRepository
import com.github.kr328.clash.data.repository.checkout
import com.github.kr328.clash.ui.activity.InviteActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    private val checkout = "/api/v1/user/order/checkout"

    @Before
    fun setUp() {
        Panel.reset()
        Panel.data("/api/v1/user/order/getPaymentMethod", """[{"id":1,"name":"余额支付"},{"id":2,"name":"在线支付"}]""")
    }

    /**
     * Waits for the method dialog to show before clicking, since it opens only after the row press
     * is handled.
     */
    private fun Activity.choose(item: Int, method: Int) {
        findViewById<ListView>(R.id.list).performItemClick(null, item, 0)
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, method, 0)
    }

    private fun Activity.waitForView(url: String) = waitUntil {
        // nextStartedActivity takes each intent off Robolectric's queue, so intents polled before
        // the match are dropped, and a second wait needs a new start.
        shadowOf(this).nextStartedActivity?.let { it.action == Intent.ACTION_VIEW && it.dataString == url } == true
    }

    @Test
    fun shopOrdersAPlanAndPays() {
        Panel.data("/api/v1/user/plan/fetch", """[{"id":3,"name":"基础套餐","month_price":1500}]""")
        Panel.data("/api/v1/user/order/save", "\"T1\"")
        Panel.data(checkout, "\"https://pay.test/T1\"")
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        waitUntil { shop.items() == listOf("基础套餐  ¥15.00/月") }
        shop.choose(0, 1)
        shop.waitForView("https://pay.test/T1")
        assertTrue(Panel.requests.last().endsWith("""{"trade_no":"T1","method":2}"""))
        Panel.data(checkout, "false")
        shop.choose(0, 0)
        waitUntil { dialogText() == "支付|余额不足" }
    }

    @Test
    fun checkoutMapsEveryAnswerKind() = runBlocking {
        val repository = ShopRepository(NetworkModule.getShopApi())
        // With Any as the result type, the null that put returns for a new key has to become Unit.
        fun answer(code: Int, body: String): Any = Panel.routes.put(checkout, code to body) ?: Unit
        // Success bodies map as follows: true gives balance with status 1 and 支付成功; a string gives
        // redirect with that URL as both paymentUrl and qrcode; an object is taken as given; null
        // gives balance with status 1 and no message.
        answer(200, """{"code":0,"data":true}""")
        assertEquals(PaymentResultDto("balance", 1, "支付成功"), repository.checkout("T", 1))
        answer(200, """{"code":0,"data":"https://pay.test"}""")
        assertEquals(PaymentResultDto("redirect", paymentUrl = "https://pay.test", qrcode = "https://pay.test"), repository.checkout("T", 2))
        answer(200, """{"code":0,"data":{"type":"qrcode","status":0,"paymentUrl":"https://qr.test"}}""")
        assertEquals(PaymentResultDto("qrcode", 0, paymentUrl = "https://qr.test"), repository.checkout("T", 2))
        answer(200, """{"code":0,"data":null}""")
        assertEquals(PaymentResultDto("balance", 1), repository.checkout("T", 1))
        // Errors surface as exception messages: an unknown data shape, a code 1 with its message,
        // and an HTTP 500 reduced to its status.
        listOf(
            (200 to """{"code":0,"data":[1]}""") to "未知的支付返回格式: [1]",
            (200 to """{"code":1,"message":"订单已过期"}""") to "订单已过期",
            (500 to """{"message":"服务器错误"}""") to "支付请求失败(500)"
        ).forEach { (response, message) ->
            answer(response.first, response.second)
            assertEquals(message, runCatching { repository.checkout("T", 1) }.exceptionOrNull()?.message)
        }
    }

    @Test
    fun ordersListsOrdersAndPaysAnUnpaidOne() {
        Panel.data(
            "/api/v1/user/order/fetch",
            """[{"trade_no":"T2","plan":{"id":1,"name":"基础套餐"},"total_amount":1500,"status":0},{"trade_no":"T1","plan":{"id":1,"name":"基础套餐"},"total_amount":1500,"status":3}]"""
        )
        Panel.data(checkout, "\"https://pay.test/T2\"")
        val orders = Robolectric.buildActivity(OrdersActivity::class.java).setup().get()
        waitUntil { orders.items() == listOf("T2\n基础套餐  ¥15.00  待支付", "T1\n基础套餐  ¥15.00  已完成") }
        orders.choose(0, 1)
        orders.waitForView("https://pay.test/T2")
    }

    @Test
    fun inviteShowsCodesAndGeneratesOne() {
        Panel.data("/api/v1/clashso/config", """{"invite_url":"https://site.test/r?code="}""")
        // Fetches the config with true first so its invite_url is cached; each row is the code,
        // then invite_url followed by the code.
        runBlocking { AppConfigManager.fetchConfig(RuntimeEnvironment.getApplication(), true) }
        Panel.data("/api/v1/user/invite/fetch", """{"codes":[{"code":"abc","status":0}]}""")
        val invite = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        waitUntil { invite.items() == listOf("abc\nhttps://site.test/r?code=abc") }
        Panel.data("/api/v1/user/invite/save", "true")
        Panel.data("/api/v1/user/invite/fetch", """{"codes":[{"code":"abc","status":0},{"code":"def","status":0}]}""")
        // The action saves a code and the list is fetched again, showing the second code after
        // exactly one save.
        invite.findViewById<View>(R.id.action).performClick()
        waitUntil { invite.items().size == 2 }
        assertEquals(1, Panel.requests.count { "invite/save" in it })
    }

    @Test
    fun websiteOpensTheFetchedThenTheCachedUrl() {
        Panel.data("/api/v1/clashso/config", """{"site_url":"https://site.test"}""")
        val center = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        center.findViewById<View>(R.id.action_open_website).performClick()
        center.waitForView("https://site.test")
        Panel.data("/api/v1/clashso/config", """{"site_url":"https://other.test"}""")
        center.findViewById<View>(R.id.action_open_website).performClick()
        center.waitForView("https://site.test")
        assertEquals(1, Panel.requests.count { "clashso/config" in it })
    }

    @Test
    fun trafficLogListsTheRecords() {
        // record_at is in epoch seconds and shown as a day; byte counts scale by 1024, so 1024
        // shows 1.00 KB, 1048576 shows 1.00 MB and 0 shows 0.00 B.
        Panel.data("/api/v1/user/stat/getTrafficLog", """[{"record_at":1767225600,"u":1024,"d":2048},{"record_at":1767139200,"u":0,"d":1048576}]""")
        val log = Robolectric.buildActivity(TrafficLogActivity::class.java).setup().get()
        waitUntil { log.items() == listOf("2026-01-01  ↑1.00 KB  ↓2.00 KB", "2025-12-31  ↑0.00 B  ↓1.00 MB") }
    }

    @Test
    fun settingsShowsTheLinesAndResetsToTheFirst() {
        Panel.routes["/config.json"] = 200 to """{"urls":["${Panel.url}","http://b.test"]}"""
        runBlocking { RemoteConfigManager.getApiDomains() }
        // Moves the current line to the second, which the list marks with ✓; the action button
        // sets it back to the first.
        RemoteConfigManager.switchToNextDomain()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitUntil { settings.items() == listOf("线路 1: ${Panel.url}", "✓ 线路 2: http://b.test") }
        settings.findViewById<View>(R.id.action).performClick()
        waitUntil { settings.items() == listOf("✓ 线路 1: ${Panel.url}", "线路 2: http://b.test") }
    }
}
