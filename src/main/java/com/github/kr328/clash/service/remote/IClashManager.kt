/*
 * The calls screens make on the proxy core. Reads cover tunnel state, overrides, groups and
 * providers; changes cover overrides, selections, health checks and provider updates. ClashManager
 * answers each one directly, and withClash runs them on the IO dispatcher.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState

/** What the screens ask of the proxy core. */
interface IClashManager {
    fun queryTunnelState(): TunnelState
    fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride
    fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride)
    fun queryProxyGroupNames(): List<String>
    fun queryProxyGroup(name: String): ProxyGroup
    fun patchSelector(group: String, name: String): Boolean
    fun healthCheck(group: String)
    fun queryProviders(): List<Provider>
    fun updateProvider(name: String)
}
