/*
 * Sets up process-wide state before any screen runs: both config managers, the source of the auth
 * header for panel calls, and the remote config job that panel-calling screens join. The job runs
 * in MainScope, so it belongs to no activity.
 */
package com.github.kr328.clash

import android.app.Application
import com.github.kr328.clash.config.RemoteConfigManager
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.manager.AppConfigManager
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        RemoteConfigManager.init(this)
        AppConfigManager.init(this)
        val storage = AuthStorage(this)
        // The provider is a lambda, so storage.authData is read on each call and reflects a later
        // login or logout.
        NetworkModule.authHeaderProvider = { storage.authData }
        // Assigned in Application.onCreate, which runs before any activity or service is created,
        // so screens can join it without hitting an uninitialized lateinit.
        remoteConfig = MainScope().launch { initRemoteConfig() }
    }

    companion object {
        /** The start's remote config load; screens that call the panel wait for it. */
        lateinit var remoteConfig: Job
    }
}
