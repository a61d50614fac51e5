// Stand-in for the native proxy engine's models (com.github.kr328.clash.core.model): plain values.
package com.github.kr328.clash.core.model

/** A node or a group; delay is -1 untested, 0xFFFF timed out, else milliseconds. */
data class Proxy(val name: String, val title: String, val subtitle: String, val type: Type, val delay: Int) {
    enum class Type(val group: Boolean) {
        Direct(false), Reject(false), RejectDrop(false), Compatible(false), Pass(false),
        Shadowsocks(false), ShadowsocksR(false), Snell(false), Socks5(false), Http(false),
        Vmess(false), Vless(false), Trojan(false), Hysteria(false), Hysteria2(false), Tuic(false),
        WireGuard(false), Ssh(false), Unknown(false),
        Relay(true), Selector(true), Fallback(true), URLTest(true), LoadBalance(true)
    }
}

data class ProxyGroup(val type: Proxy.Type, val proxies: List<Proxy>, val now: String)

data class TunnelState(val mode: Mode) {
    enum class Mode { Direct, Global, Rule, Script }
}

class ConfigurationOverride {
    var mode: TunnelState.Mode? = null
}

data class Provider(val name: String, val type: String, val vehicleType: String, val updatedAt: Long)
