/*
 * Reads the proxy mode from the session override slot, returning null when that override sets no
 * mode.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

/** 便捷查询：读取当前会话代理模式 */
internal suspend fun IClashManager.currentProxyMode(): TunnelState.Mode? {
    return this.queryOverride(Clash.OverrideSlot.Session).mode
}
