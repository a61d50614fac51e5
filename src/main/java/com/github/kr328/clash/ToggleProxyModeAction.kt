/*
 * Sets the session proxy mode through the Clash connection that withClash provides.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.util.withClash

/**
 * 应用代理模式
 */
internal suspend fun MainActivity.applyProxyMode(targetMode: TunnelState.Mode) {
    withClash {
        setSessionMode(targetMode)
    }
}
