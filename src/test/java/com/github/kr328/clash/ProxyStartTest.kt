/*
 * Robolectric tests of the main screen's connect button, its refusal dialogs, the 更新节点 menu and
 * the mode switch. Views are found by tag: binding_2 is the connect button, binding_3 the node
 * line and binding_4 the mode line. setUp serves PROFILE at /sub and clears the running flag and
 * the Session override, so each test starts disconnected in the profile's mode, and subscribe
 * stages the user and subscription answers that the screen fetches.
 */
package com.github.kr328.clash

import android.view.View
import android.widget.TextView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.service.ClashService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * One node a and a selector G over a and DIRECT; the confirmed start expects G to be the only
 * group.
 */
const val PROFILE = """
proxies:
  - {name: a, type: ss, server: 127.0.0.1, port: 1, cipher: aes-128-gcm, password: p}
proxy-groups:
  - {name: G, type: select, proxies: [a, DIRECT]}
"""

@RunWith(RobolectricTestRunner::class)
class ProxyStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Panel.reset()
        ClashService.running.value = false
        Clash.patchOverride(Clash.OverrideSlot.Session, ConfigurationOverride())
        Panel.routes["/sub"] = 200 to PROFILE
    }

    /**
     * Stages user/info and getSubscribe with the same plan id; a null id stands for no plan, and
     * with 1073741824 bytes (1 GiB) allowed and nothing used the traffic check passes.
     */
    private fun subscribe(planId: Int?, url: String) = Panel.data("/api/v1/user/info", """{"email":"u@x.com","plan_id":$planId}""").also {
        Panel.data(
        "/api/v1/user/getSubscribe",
        """{"plan_id":$planId,"plan":{"id":1,"name":"基础套餐"},"u":0,"d":0,"transfer_enable":1073741824,"subscribe_url":"$url"}"""
        )
    }

    private fun MainActivity.tagged(tag: String) = window.decorView.findViewWithTag<TextView>(tag)

    /** The main screen after its first fetch. */
    private fun openMain() = startMain().also { main -> waitUntil { main.tagged("binding_4").text != "代理模式: -" } }

    @Test
    fun startDownloadsTheProfileAndStartsAfterConfirmingThenStops() {
        subscribe(1, "${Panel.url}/sub")
        val main = openMain()
        main.tagged("binding_2").performClick()
        waitUntil { dialogText() == "配置完成|节点配置下载完成,即将启动" }
        assertTrue(ClashService.profileFile(main).exists())
        clickDialog(R.id.dialog_positive_button)
        waitUntil { shadowOf(app).peekNextStartedService()?.component?.className == ClashService::class.java.name }
        // Robolectric only records the start request, so the test creates the service and sends it
        // a start command itself.
        val service = Robolectric.buildService(ClashService::class.java).create().startCommand(0, 0)
        waitUntil { main.tagged("binding_2").text == "已连接，点击断开" }
        assertEquals(listOf("G"), Clash.queryGroupNames())
        main.tagged("binding_2").performClick()
        waitUntil { shadowOf(app).nextStoppedService?.component?.className == ClashService::class.java.name }
        service.destroy()
        waitUntil { main.tagged("binding_2").text == "未连接，点击连接" }
    }

    /**
     * The checks run in order, with each refused case set up to pass the ones before it. They are:
     * no stored plan; then expiredAt 1000, a time long past; then a traffic stat of 6 and 4
     * against 10, after which 0, 0 of 10 passes; then the server's null plan, an empty subscribe
     * URL and a 404 download.
     */
    @Test
    fun startIsRefusedForPlanTrafficAndDownloadProblems() {
        val main = openMain()
        val storage = AuthStorage(main)
        fun refused(shown: String) {
            main.tagged("binding_2").performClick()
            waitUntil { dialogText().startsWith(shown) }
            clickDialog(R.id.dialog_negative_button)
        }
        refused("未订阅套餐|您还没有订阅套餐，请先前往商店购买套餐")
        storage.planName = "基础套餐"
        storage.expiredAt = 1000
        refused("套餐已过期|")
        storage.expiredAt = 0
        storage.saveTrafficStat(6, 4, 10)
        refused("流量已耗尽|")
        storage.saveTrafficStat(0, 0, 10)
        subscribe(null, "${Panel.url}/sub")
        refused("未订阅套餐|您还没有订阅套餐，请先前往商店购买套餐后再启动节点")
        subscribe(1, "")
        refused("订阅链接生成中|")
        subscribe(1, "${Panel.url}/missing")
        refused("下载失败|订阅配置下载失败: HTTP 404")
        // No refusal may have started the service.
        assertNull(shadowOf(app).peekNextStartedService())
    }

    @Test
    fun updateNodesIsRefusedWhileRunningAndDownloadsOtherwise() {
        subscribe(1, "${Panel.url}/sub")
        val main = openMain()
        // The flag alone decides the refusal; no service runs.
        ClashService.running.value = true
        main.menu("更新节点")
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先关闭连接后再更新节点" }
        ClashService.running.value = false
        main.menu("更新节点")
        waitUntil { dialogText() == "配置完成|节点配置下载完成，现在可以连接了！" }
        assertTrue(ClashService.profileFile(main).exists())
    }

    @Test
    fun switchModeWritesTheSessionOverrideOnlyWhenConfirmed() {
        val main = openMain()
        main.tagged("binding_4").performClick()
        waitUntil { dialogText().startsWith("切换到全局模式？|") }
        clickDialog(R.id.dialog_negative_button)
        // Cancelling writes nothing, so the Session mode stays null.
        assertNull(Clash.queryOverride(Clash.OverrideSlot.Session).mode)
        // Loads PROFILE into the core so the second press has node a to show.
        Clash.load(ClashService.profileFile(app).apply { writeText(PROFILE) })
        main.tagged("binding_4").performClick()
        // The press reads the core once more (节点: a) before the switch is confirmed.
        waitUntil { dialogText().startsWith("切换到全局模式？|") && main.tagged("binding_3").text == "节点: a" }
        clickDialog(R.id.dialog_positive_button)
        waitUntil { main.tagged("binding_4").text == "代理模式: Global" }
        assertEquals(TunnelState.Mode.Global, Clash.queryOverride(Clash.OverrideSlot.Session).mode)
    }
}
