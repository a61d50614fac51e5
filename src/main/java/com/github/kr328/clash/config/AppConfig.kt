/*
 * Forwards the current line and the reset straight to RemoteConfigManager.
 */
package com.github.kr328.clash.config

/** The API base URL: the current line of [RemoteConfigManager]. */
object AppConfig {
    fun getCurrentBaseUrl(): String = RemoteConfigManager.getCurrentApiDomainSync()

    fun resetToFirstDomain() = RemoteConfigManager.resetToFirstDomain()
}
