/*
 * Changes only the session proxy mode by reading the session override, setting its mode and
 * patching it back.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

/**
 * 对 IClashManager 的一层语义化扩展：专门封装"设置代理模式"
 */
internal suspend fun IClashManager.setSessionMode(mode: TunnelState.Mode) {
    // The override is read first so the patched object carries its other current fields.
    val override = this.queryOverride(Clash.OverrideSlot.Session)
    override.mode = mode
    this.patchOverride(Clash.OverrideSlot.Session, override)
}
