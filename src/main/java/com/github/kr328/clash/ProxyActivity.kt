/*
 * Shows and drives the core's proxy groups. onCreate reads the mode and group names once, builds
 * the design with them, loads every group, then serves design requests in the same coroutine.
 * Every request that changes a group re-reads it through reload, which gives the design the
 * group's members, whether it is a selector, its current pick, and the pick of each member that is
 * itself a group. The names list is fixed for the activity's life, and ReLaunch recreates the
 * activity to read it again.
 */
package com.github.kr328.clash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.ProxyDesign
import com.github.kr328.clash.design.model.ProxyState
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.launch

/** The core's proxy groups: select a node, test latency, switch mode. */
class ProxyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set only after the first core query returns, so the screen stays blank
        // until then.
        lifecycleScope.launch {
            val (mode, names) = withClash { queryTunnelState().mode to queryProxyGroupNames() }
            val design = ProxyDesign(this@ProxyActivity, mode, names, UiStore(this@ProxyActivity))
            setContentView(design.root)
            // Groups load one after another before any request is taken.
            names.indices.forEach { reload(design, names, it) }
            for (request in design.requests) {
                when (request) {
                    is ProxyDesign.Request.Select -> {
                        // request.index points into names, the list read at creation.
                        withClash { patchSelector(names[request.index], request.name) }
                        reload(design, names, request.index)
                    }
                    is ProxyDesign.Request.UrlTest -> {
                        withClash { healthCheck(names[request.index]) }
                        reload(design, names, request.index)
                        design.showUrlTestButton()
                    }
                    is ProxyDesign.Request.Reload -> reload(design, names, request.index)
                    ProxyDesign.Request.ReloadAll -> names.indices.forEach { reload(design, names, it) }
                    ProxyDesign.Request.ReLaunch -> {
                        // A fresh activity reads the mode and group names again.
                        startActivity(ProxyActivity::class.intent)
                        finish()
                    }
                    is ProxyDesign.Request.PatchMode -> {
                        // A null mode leaves the core alone, but the tips still show.
                        request.mode?.let { withClash { setSessionMode(it) } }
                        design.showModeSwitchTips()
                    }
                }
            }
        }
    }

    private suspend fun reload(design: ProxyDesign, names: List<String>, index: Int) {
        val (group, links) = withClash {
            val group = queryProxyGroup(names[index])
            // Only members whose type is a group are queried again. A group with members B (a
            // group) and n1 (a node) gives a map holding B's current pick under B and nothing for
            // n1.
            group to group.proxies.filter { it.type.group }.associate { it.name to ProxyState(queryProxyGroup(it.name).now) }
        }
        design.updateGroup(index, group.proxies, group.type == Proxy.Type.Selector, ProxyState(group.now), links)
    }
}
