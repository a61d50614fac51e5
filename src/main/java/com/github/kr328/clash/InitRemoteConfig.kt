/*
 * Loads the remote API domain list once and only logs the result, so no exception from that load
 * reaches the caller.
 */
package com.github.kr328.clash

import android.util.Log

import com.github.kr328.clash.config.RemoteConfigManager

suspend fun initRemoteConfig() {
    try {
        RemoteConfigManager.getApiDomains()
        Log.d("MainApplication", "✅ 远程配置加载成功")
    } catch (e: Exception) {
        Log.e("MainApplication", "❌ 远程配置加载失败: ${e.message}", e)
    }
}
