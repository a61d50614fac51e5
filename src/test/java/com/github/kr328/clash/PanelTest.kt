/*
 * Robolectric tests for the panel-backed features: login, check-in, the cached app config, the
 * update check, and how API lines are chosen and failed over. Every test starts from Panel.reset,
 * stages answers by path through Panel.data, Panel.error or Panel.routes, drives an activity or a
 * manager, and then polls with waitUntil, because the calls finish off the main thread. The
 * assertions read Panel.requests, where the tests expect each call as method, path, authorization
 * and body, so counts and last entries tell which calls were made and with what.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.github.kr328.clash.config.RemoteConfigManager
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.manager.AppConfigManager
import com.github.kr328.clash.data.remote.NetworkModule
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanelTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears Panel before every test, because request counts asserted below, such as a single
     * login, would otherwise include calls from earlier tests.
     */
    @Before
    fun setUp() = Panel.reset()

    /**
     * Runs LoginActivity through setup, fills both fields and presses login, then returns the
     * activity without waiting, so callers poll for the outcome themselves.
     */
    private fun logIn(email: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        findViewById<EditText>(R.id.email).setText(email)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<View>(R.id.login).performClick()
    }

    @Test
    fun logInSavesTheLoginAndSendsItOnLaterCalls() {
        // The answer holds both token and auth_data; the notice call at the end expects auth_data,
        // Bearer a, as its authorization.
        Panel.data("/api/v1/passport/auth/login", """{"token":"t","auth_data":"Bearer a","is_admin":false}""")
        val logged = CopyOnWriteArrayList<String>()
        // Collects every message sent to the root java.util.logging logger while the login runs,
        // to check that the endpoint is logged but neither the password nor the auth value is.
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger("").addHandler(log)
        val login = logIn("u@x.com", "pw")
        waitUntil { login.isFinishing }
        Logger.getLogger("").removeHandler(log)
        assertTrue(logged.any { "auth/login" in it })
        assertFalse(logged.any { "password" in it || "Bearer a" in it })
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(Panel.requests.last().endsWith("email=u%40x.com&password=pw"))
        Panel.data("/api/v1/user/notice/fetch", "[]")
        runBlocking { NetworkModule.panelApi.getNotices() }
        assertTrue(Panel.requests.last().startsWith("GET /api/v1/user/notice/fetch Bearer a"))
    }

    /**
     * A 400 with a message shows that message as a toast and stores no login; an empty email is
     * refused on the device, so only one login request reaches Panel.
     */
    @Test
    fun logInRefusedShowsTheServerMessage() {
        Panel.error("/api/v1/passport/auth/login", 400, "邮箱或密码错误")
        val login = logIn("u@x.com", "bad")
        waitUntil { ShadowToast.getTextOfLatestToast() == "邮箱或密码错误" }
        assertFalse(AuthStorage(login).isLoggedIn())
        logIn("", "pw")
        assertEquals("请输入邮箱和密码", ShadowToast.getTextOfLatestToast())
        assertEquals(1, Panel.requests.count { "login" in it })
    }

    @Test
    fun checkInShowsSuccessFailureAndHttpErrorMessages() {
        val controller = mainController()
        // Each case pairs an HTTP status and body with the dialog expected as title|message: code
        // 0 gives the 签到成功 title, while code 1 and the HTTP 400 both keep the plain title with the
        // server's message.
        val main = controller.get()
        listOf(
            (200 to """{"code":0,"message":"签到成功，获得 1 GB","data":"true"}""") to "签到成功|签到成功，获得 1 GB",
            (200 to """{"code":1,"message":"签到未开放","data":null}""") to "签到|签到未开放",
            (400 to """{"message":"今天已经签到过了"}""") to "签到|今天已经签到过了"
        ).forEach { (answer, shown) ->
            Panel.routes["/api/v1/user/checkin"] = answer
            main.findViewById<View>(R.id.check_in_button).performClick()
            waitUntil { dialogText() == shown }
        }
        // Leaving the screen during the request stops it quietly.
        val hold = CountDownLatch(1).also { Panel.holds["/api/v1/user/checkin"] = it }
        val shown = ShadowDialog.getShownDialogs().size
        main.findViewById<View>(R.id.check_in_button).performClick()
        // Three earlier presses plus this one: the fourth request shows the call is in flight,
        // held by the latch, before the activity is destroyed.
        waitUntil { Panel.requests.count { "checkin" in it } == 4 }
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The answer is released only after destroy, so this checks that a late reply adds no
        // dialog.
        hold.countDown()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    /**
     * The config fetched once is reused: a changed server answer is not requested again, and with
     * the route removed a call with true still returns the cached site URL instead of failing.
     */
    @Test
    fun appConfigIsCachedFiveMinutesAndFallsBackToTheCache() = runBlocking {
        val config = """{"site_name":"S","site_url":"https://site.test","invite_url":"","crisp_website_id":"","enable_check_in":true}"""
        Panel.data("/api/v1/clashso/config", config)
        assertEquals("https://site.test", AppConfigManager.fetchConfig(app).getOrThrow().site_url)
        Panel.data("/api/v1/clashso/config", config.replace("site.test", "other.test"))
        assertEquals("https://site.test", AppConfigManager.fetchConfig(app).getOrThrow().site_url)
        assertEquals(1, Panel.requests.count { "clashso/config" in it })
        Panel.routes.remove("/api/v1/clashso/config")
        assertEquals("https://site.test", AppConfigManager.fetchConfig(app, true).getOrThrow().site_url)
    }

    @Test
    fun updateCheckShowsTheDialogOnlyForAnotherVersion() {
        Panel.data("/api/v1/clashso/getVersion", """{"android_version":"1.0.1","android_download_url":"https://dl.test/a.apk"}""")
        startMain()
        // Waits for the first start's user/info fetch, so the empty dialog check does not pass
        // merely because the start has not run its checks yet.
        waitUntil { Panel.requests.any { "user/info" in it } }
        assertEquals("", dialogText())
        Panel.data("/api/v1/clashso/getVersion", """{"android_version":"1.0.10","android_download_url":"https://dl.test/a.apk"}""")
        val main = startMain()
        waitUntil { dialogText() == "应用更新|发现新版本 1.0.10\n\n是否立即更新？" }
        clickDialog(R.id.dialog_positive_button)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://dl.test/a.apk", intent.action to intent.dataString)
    }

    @Test
    fun apiLinesComeFromPrimaryThenBackupThenCache() = runBlocking {
        Panel.routes["/config.json"] = 200 to """{"urls":["http://a.test","http://b.test"]}"""
        assertEquals(listOf("http://a.test", "http://b.test"), RemoteConfigManager.getApiDomains())
        Panel.routes["/config.json"] = 500 to "{}"
        Panel.routes["/backup.json"] = 200 to """{"urls":["http://c.test","ftp://d.test"]}"""
        assertEquals(listOf("http://c.test"), RemoteConfigManager.getApiDomains())
        Panel.routes.remove("/backup.json")
        assertEquals(listOf("http://c.test"), RemoteConfigManager.getApiDomains())
        // Failed answers are closed, so every call goes over the one connection.
        assertEquals(1, Panel.clients.distinct().size)
    }

    @Test
    fun failoverMovesACallFromADeadLineToTheNext() = runBlocking {
        // The port comes from a socket closed at once, so nothing listens there and calls to the
        // first line fail.
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        Panel.routes["/config.json"] = 200 to """{"urls":["$dead","${Panel.url}"]}"""
        RemoteConfigManager.getApiDomains()
        var switched: Pair<String, String>? = null
        NetworkModule.setOnDomainSwitched { from, to -> switched = from to to }
        Panel.data("/api/v1/user/notice/fetch", """[{"id":1,"title":"T","content":"C"}]""")
        assertEquals("T", NetworkModule.panelApi.getNotices().data!![0].title)
        assertEquals(dead to Panel.url, switched)
        assertEquals(1, RemoteConfigManager.getCurrentDomainIndex())
        NetworkModule.setOnDomainSwitched(null)
    }
}
