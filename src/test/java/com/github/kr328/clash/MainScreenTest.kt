/*
 * Runs the main screen against Panel and checks what the user sees. That covers the account from
 * user/info and getSubscribe, the re-read when the screen returns, and the shop button. It also
 * covers notices, the about and logout menu items, and customer service. Each test sets its
 * answers with Panel.data or Panel.error before opening the screen, then polls with waitUntil
 * because the panel is read off the main thread.
 */
package com.github.kr328.clash

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.github.kr328.clash.data.local.AuthStorage
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = Panel.reset()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheAccountFetchedFromThePanel() {
        // expired_at 4102444800 seconds is 2100-01-01, and a balance of 1250 is stored as 12.5.
        Panel.data("/api/v1/user/info", """{"id":7,"email":"u@x.com","expired_at":4102444800,"balance":1250,"plan_id":1}""")
        // Used traffic is u plus d: 2 GiB of 8 GiB, which shows 2.00 GB and 8.00 GB and fills the
        // bar to 25.
        Panel.data(
            "/api/v1/user/getSubscribe",
            """{"plan_id":1,"plan":{"id":1,"name":"基础套餐"},"u":1073741824,"d":1073741824,"transfer_enable":8589934592,"subscribe_url":"http://s.test/sub"}"""
        )
        val main = startMain()
        waitUntil { main.text(R.id.tv_user_email) == "u@x.com" }
        assertEquals("基础套餐", main.text(R.id.tv_plan_name))
        assertEquals("2.00 GB" to "8.00 GB", main.text(R.id.tv_traffic_value) to main.text(R.id.tv_traffic_total))
        assertEquals(25, main.findViewById<ProgressBar>(R.id.pb_traffic).progress)
        assertEquals("到期时间: 2100-01-01", main.text(R.id.tv_expiry))
        val storage = AuthStorage(main)
        assertEquals("http://s.test/sub" to 12.5, storage.subscribeUrl to storage.balance)
    }

    @Test
    fun aControlOpensItsScreenAndTheAccountIsReadAgainOnReturn() {
        Panel.data("/api/v1/user/info", """{"email":"u@x.com"}""")
        Panel.data("/api/v1/user/getSubscribe", """{"plan_id":null}""")
        val controller = mainController()
        val main = controller.get()
        waitUntil { main.text(R.id.tv_user_email) == "u@x.com" }
        // binding_5 is the shop button.
        main.window.decorView.findViewWithTag<View>("binding_5").performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == ShopActivity::class.java.name }
        Panel.data("/api/v1/user/getSubscribe", """{"plan_id":1,"plan":{"id":1,"name":"基础套餐"}}""")
        // Returning from the shop reads the account again, so the new plan name appears.
        controller.pause().stop().restart().resume()
        waitUntil { main.text(R.id.tv_plan_name) == "基础套餐" }
        // A read cut short because the screen went to the back shows no failure.
        val hold = CountDownLatch(1).also { Panel.holds["/api/v1/user/info"] = it }
        // Counts the reads so far; the restart below must add one, and that read then waits on the
        // latch.
        val reads = Panel.requests.count { "/user/info" in it }
        controller.pause().stop().restart()
        waitUntil { Panel.requests.count { "/user/info" in it } > reads }
        // Stops the screen while the read is held, idles, then releases the read; the cut-short
        // read must produce no toast.
        controller.stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        hold.countDown()
        assertEquals(0, ShadowToast.shownToastCount())
        // A real failure still shows.
        Panel.error("/api/v1/user/info", 500, "down")
        // With user/info answering 500, the next return shows the refresh-failure toast.
        controller.restart().resume()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("刷新账户信息失败: ") == true }
    }

    @Test
    fun announcementsShowTheNotices() {
        Panel.data("/api/v1/user/notice/fetch", """[{"id":1,"title":"维护","content":"今晚维护"},{"id":2,"title":"活动","content":"八折"}]""")
        val main = startMain()
        main.findViewById<View>(R.id.announcement_button).performClick()
        // Notices are joined as 【title】, a newline and the content, with a blank line between
        // notices.
        waitUntil { dialogText() == "公告|【维护】\n今晚维护\n\n【活动】\n八折" }
    }

    @Test
    fun aboutShowsTheVersion() {
        startMain().menu("关于")
        waitUntil { dialogText() == "关于|版本 1.0.1" }
        // A one-button alert shows no cancel button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_negative_button).visibility)
    }

    @Test
    fun logOutAfterConfirmingOnly() {
        val main = startMain()
        main.menu("退出登录")
        waitUntil { dialogText().startsWith("退出登录|") }
        // Cancelling keeps the login; confirming below clears it, finishes the screen and starts
        // the login screen.
        clickDialog(R.id.dialog_negative_button)
        assertTrue(AuthStorage(main).isLoggedIn())
        main.menu("退出登录")
        waitUntil { dialogText().startsWith("退出登录|") }
        clickDialog(R.id.dialog_positive_button)
        waitUntil { main.isFinishing }
        assertFalse(AuthStorage(main).isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun customerServiceWithoutAnIdShowsAToast() {
        val main = startMain()
        // Nothing Panel answers supplies a customer-service id, so the toast shows and no screen
        // starts.
        main.findViewById<View>(R.id.fab_customer_service).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "客服功能未配置" }
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
