/*
 * Stand-in for the native proxy engine (libclash behind com.github.kr328.clash.core), which is not
 * rebuilt here. It keeps in memory what the engine would: the loaded YAML profile's nodes, groups and
 * providers, the selections, the measured latencies, the mode and its override slots, and a log.
 * Latency is a real TCP connect to the node's server and port. No packets are forwarded: the VPN
 * device is not rebuilt.
 */
package com.github.kr328.clash.core

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import org.yaml.snakeyaml.Yaml

object Clash {
    enum class OverrideSlot { Persist, Session }

    private const val TIMEOUT = 0xFFFF
    private val overrides = mutableMapOf<OverrideSlot, TunnelState.Mode?>()
    private val logListeners = CopyOnWriteArrayList<(String) -> Unit>()
    private var profileMode = TunnelState.Mode.Rule
    private var nodes = mapOf<String, Map<*, *>>()
    private var groups = linkedMapOf<String, Map<*, *>>()
    private var providers = linkedMapOf<String, Map<*, *>>()
    private val providerUpdates = mutableMapOf<String, Long>()
    private val selected = mutableMapOf<String, String>()
    private val delays = mutableMapOf<String, Int>()

    /** Loads a profile; one without proxies or proxy providers is refused and the old one stays. */
    @Synchronized
    fun load(file: File) {
        val root = Yaml().load<Any?>(file.readText()) as? Map<*, *>
            ?: throw IllegalArgumentException("配置文件格式错误")
        val proxies = (root["proxies"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        val providerMap = (root["proxy-providers"] as? Map<*, *>).orEmpty()
        require(proxies.isNotEmpty() || providerMap.isNotEmpty()) { "配置文件中没有节点" }
        nodes = proxies.associateBy { it["name"].toString() }
        groups = linkedMapOf<String, Map<*, *>>().apply {
            (root["proxy-groups"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
                .forEach { put(it["name"].toString(), it) }
        }
        providers = linkedMapOf<String, Map<*, *>>().apply {
            providerMap.forEach { (k, v) -> if (v is Map<*, *>) put(k.toString(), v) }
        }
        profileMode = TunnelState.Mode.values()
            .firstOrNull { it.name.equals(root["mode"]?.toString(), true) } ?: TunnelState.Mode.Rule
        selected.keys.retainAll(groups.keys)
        delays.keys.retainAll(nodes.keys)
        log("INFO", "加载配置 ${file.name}: ${nodes.size} 个节点, ${groups.size} 个策略组")
    }

    @Synchronized
    fun queryTunnelState() = TunnelState(
        overrides[OverrideSlot.Session] ?: overrides[OverrideSlot.Persist] ?: profileMode
    )

    @Synchronized
    fun queryOverride(slot: OverrideSlot) = ConfigurationOverride().apply { mode = overrides[slot] }

    @Synchronized
    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride) {
        // Only the mode is kept: the other settings a ConfigurationOverride carries, which the
        // Clash core applies, are dropped, and queryOverride returns them at their defaults.
        overrides[slot] = configuration.mode
        log("INFO", "模式 ${slot.name}: ${configuration.mode}")
    }

    @Synchronized
    fun queryGroupNames(): List<String> = groups.keys.toList()

    @Synchronized
    fun queryGroup(name: String): ProxyGroup {
        val group = groups[name] ?: throw IllegalArgumentException("策略组 $name 不存在")
        val members = memberNames(group).map { proxy(it) }
        return ProxyGroup(typeOf(group["type"]), members, now(name))
    }

    /** Records a selector group's choice; other group types and unknown nodes are refused. */
    @Synchronized
    fun patchSelector(group: String, name: String): Boolean {
        val g = groups[group] ?: return false
        if (typeOf(g["type"]) != Proxy.Type.Selector || name !in memberNames(g)) return false
        selected[group] = name
        log("INFO", "$group 选择 $name")
        return true
    }

    /** Measures each node of the group by a TCP connect to its server and port. */
    fun healthCheck(group: String) {
        val targets = synchronized(this) {
            memberNames(groups[group] ?: return).mapNotNull { nodes[it] }
        }
        targets.parallelStream().forEach { node ->
            val name = node["name"].toString()
            val delay = try {
                val start = System.nanoTime()
                Socket().use {
                    it.connect(InetSocketAddress(node["server"].toString(), node["port"].toString().toInt()), 3000)
                }
                ((System.nanoTime() - start) / 1_000_000).toInt().coerceIn(0, 0x7FFF)
            } catch (e: Exception) {
                TIMEOUT
            }
            synchronized(this) { delays[name] = delay }
            log("INFO", "$name 延迟 ${if (delay == TIMEOUT) "超时" else "${delay}ms"}")
        }
    }

    @Synchronized
    fun queryProviders(): List<Provider> = providers.map { (name, p) ->
        Provider(name, "Proxy", p["type"]?.toString() ?: "file", providerUpdates[name] ?: 0)
    }

    /** Fetches an http provider again and checks that it still holds proxies. */
    fun updateProvider(name: String) {
        val provider = synchronized(this) { providers[name] } ?: throw IllegalArgumentException("$name 不存在")
        val url = provider["url"]?.toString() ?: throw IllegalStateException("$name 没有更新地址")
        // The fetched list is only checked for proxies: unlike in the Clash core, its proxies
        // never join the nodes, and nothing is written to the provider's path.
        val content = Yaml().load<Any?>(URL(url).readText()) as? Map<*, *>
        require(!(content?.get("proxies") as? List<*>).isNullOrEmpty()) { "$name 中没有节点" }
        synchronized(this) { providerUpdates[name] = System.currentTimeMillis() }
        log("INFO", "外部资源 $name 已更新")
    }

    fun subscribeLogcat(listener: (String) -> Unit) = logListeners.add(listener)

    fun unsubscribeLogcat(listener: (String) -> Unit) = logListeners.remove(listener)

    private fun log(level: String, message: String) {
        val line = "${SimpleDateFormat("HH:mm:ss").format(Date())} [$level] $message"
        logListeners.forEach { it(line) }
    }

    private fun memberNames(group: Map<*, *>) = (group["proxies"] as? List<*>).orEmpty().map { it.toString() }

    private fun now(group: String): String {
        val g = groups[group] ?: return ""
        val members = memberNames(g)
        return when (typeOf(g["type"])) {
            Proxy.Type.Selector -> selected[group] ?: members.firstOrNull()
            Proxy.Type.URLTest -> members.minByOrNull { delays[it]?.takeIf { d -> d >= 0 } ?: Int.MAX_VALUE }
            Proxy.Type.Fallback -> members.firstOrNull { (delays[it] ?: 0) != TIMEOUT }
            else -> members.firstOrNull()
        } ?: ""
    }

    private fun proxy(name: String): Proxy {
        groups[name]?.let {
            val type = typeOf(it["type"])
            val now = now(name)
            return Proxy(name, name, "${type.name}($now)", type, delays[now] ?: -1)
        }
        val type = when (name) {
            "DIRECT" -> Proxy.Type.Direct
            "REJECT" -> Proxy.Type.Reject
            else -> typeOf(nodes[name]?.get("type"))
        }
        return Proxy(name, name, type.name, type, delays[name] ?: -1)
    }

    private fun typeOf(type: Any?) = when (type?.toString()?.lowercase()) {
        "select" -> Proxy.Type.Selector
        "url-test" -> Proxy.Type.URLTest
        "fallback" -> Proxy.Type.Fallback
        "load-balance" -> Proxy.Type.LoadBalance
        "relay" -> Proxy.Type.Relay
        "ss" -> Proxy.Type.Shadowsocks
        "ssr" -> Proxy.Type.ShadowsocksR
        "socks5" -> Proxy.Type.Socks5
        "http" -> Proxy.Type.Http
        "hysteria2" -> Proxy.Type.Hysteria2
        "wireguard" -> Proxy.Type.WireGuard
        else -> Proxy.Type.values().firstOrNull { it.name.equals(type?.toString(), true) } ?: Proxy.Type.Unknown
    }
}
