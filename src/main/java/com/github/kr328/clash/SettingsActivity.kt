/*
 * Lists the API lines from RemoteConfigManager with the current one ticked. The action resets to
 * the first line and redraws the list.
 */
package com.github.kr328.clash

import android.widget.Toast
import com.github.kr328.clash.config.RemoteConfigManager
import com.github.kr328.clash.data.remote.NetworkModule

/** The API lines, the current one marked, and a reset to the first. */
class SettingsActivity : ListScreenActivity("设置") {
    override suspend fun load() {
        setAction("重置到第一条线路") {
            try {
                NetworkModule.resetDomain()
            } catch (e: Exception) {
                Toast.makeText(this, "重置失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            // Runs after a failed reset too, so the list always shows the index as it now stands.
            reload()
        }
        val current = RemoteConfigManager.getCurrentDomainIndex()
        show(RemoteConfigManager.getAllDomains().mapIndexed { index, domain ->
            (if (index == current) "✓ " else "") + "线路 ${index + 1}: $domain"
        }, "暂无线路")
    }
}
