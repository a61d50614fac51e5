/*
 * Robolectric tests of the proxy screens against the in-memory Clash core: each test writes a
 * profile, loads it with Clash.load, opens ProxyActivity, ProvidersActivity or the log screens,
 * and polls with waitUntil until the rows match what the core holds.
 */
package com.github.kr328.clash

import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.component.ProxyView
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ProxyListTest {
    @Before
    fun setUp() = Panel.reset()

    private fun load(yaml: String) = Clash.load(File(RuntimeEnvironment.getApplication().filesDir, "p.yaml").apply { writeText(yaml) })

    @Test
    fun proxyListExpandsSelectsAndTestsDelays() = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")).use { open ->
        val closed = ServerSocket(0).use { it.localPort }
        load(
            """
            proxies:
              - {name: up, type: ss, server: 127.0.0.1, port: ${open.localPort}, cipher: aes-128-gcm, password: p}
              - {name: down, type: trojan, server: 127.0.0.1, port: $closed, password: p}
            proxy-groups:
              - {name: G, type: select, proxies: [up, down]}
              - {name: Auto, type: url-test, proxies: [up, down]}
            """.trimIndent()
        )
        val recycler = Robolectric.buildActivity(ProxyActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.groups_recycler_view)
        fun row(position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        fun node(position: Int) = (row(position) as ProxyView).state!!
        fun shows(rows: Int) = recycler.adapter?.itemCount == rows && recycler.findViewHolderForAdapterPosition(rows - 1) != null
        // The four rows are G, its nodes up and down, then Auto, as the clicks below assume:
        // pressing G folds it to two rows, and pressing it again unfolds it.
        waitUntil { shows(4) }
        row(0).performClick()
        waitUntil { shows(2) }
        row(0).performClick()
        waitUntil { shows(4) }
        // Row 2 is down under G; pressing it makes down the selector's choice.
        row(2).performClick()
        waitUntil { Clash.queryGroup("G").now == "down" && node(2).selected }
        recycler.rootView.findViewById<View>(R.id.url_test_float_view).performClick()
        waitUntil { node(1).delayText.endsWith("ms") && node(2).delayText == "超时" }
        // Auto, a url-test group, takes the lowest delay: up's measured time is below the timeout
        // value that down got.
        assertEquals("up", Clash.queryGroup("Auto").now)
    }

    @Test
    fun providersListsOneAndUpdatesIt() {
        Panel.routes["/provider"] = 200 to "proxies:\n  - {name: p, type: ss, server: 127.0.0.1, port: 1, cipher: x, password: p}\n"
        load("proxy-providers:\n  net: {type: http, url: \"${Panel.url}/provider\", path: ./net.yaml, interval: 3600}\n")
        val providers = Robolectric.buildActivity(ProvidersActivity::class.java).setup().get()
        waitUntil { providers.items() == listOf("net  Proxy http\n尚未更新") }
        providers.findViewById<ListView>(R.id.list).performItemClick(null, 0, 0)
        waitUntil { providers.items().single().startsWith("net  Proxy http\n更新于 ") }
    }

    @Test
    fun logsRecordTheCoreWhileRunningAndListTheRecord() {
        val main = startMain()
        val service = Robolectric.buildService(LogcatService::class.java).create()
        main.menu("日志")
        assertEquals(LogcatActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        val logcat = Robolectric.buildActivity(LogcatActivity::class.java).setup().get()
        Clash.patchOverride(Clash.OverrideSlot.Session, ConfigurationOverride())
        waitUntil { logcat.items().any { "模式 Session: null" in it } }
        service.destroy()
        main.menu("日志")
        assertEquals(LogsActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        val logs = Robolectric.buildActivity(LogsActivity::class.java).setup().get()
        waitUntil { logs.items() == listOf(LogcatService.current!!.name) }
    }
}
