package com.github.kr328.clash

import com.github.kr328.clash.data.manager.AppConfigManager

/**
 * 获取应用配置
 */
internal suspend fun MainActivity.fetchAppConfig() {
    // 强制刷新，重新获取最新配置
    AppConfigManager.fetchConfig(this, true)
}
