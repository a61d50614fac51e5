/*
 * Runs the proxy core as a started service and exposes the core's queries through ClashManager. A
 * start loads the stored profile. Success raises the shared running flag, while failure logs the
 * error and stops the service. onDestroy lowers the flag, so collectors of running follow the
 * service's life.
 */
package com.github.kr328.clash.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.service.remote.IClashManager
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow

/** The proxy service: loads the stored profile into the core when started, running until stopped. */
class ClashService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            Clash.load(profileFile(this))
            running.value = true
        } catch (e: Exception) {
            Log.e("ClashService", "启动失败: ${e.message}", e)
            // stopSelf leads to onDestroy, which keeps running false.
            stopSelf()
        }
        // The system does not recreate the service if its process is killed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        running.value = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Lives in the companion, so it outlives any one service instance; it starts false.
         */
        val running = MutableStateFlow(false)

        /**
         * The file the load above reads: profile.yaml in the app's private files directory.
         */
        fun profileFile(context: Context) = File(context.filesDir, "profile.yaml")
    }
}

/** The app's [IClashManager]: every call goes to the core. */
object ClashManager : IClashManager {
    override fun queryTunnelState() = Clash.queryTunnelState()
    override fun queryOverride(slot: Clash.OverrideSlot) = Clash.queryOverride(slot)
    override fun patchOverride(slot: Clash.OverrideSlot, configuration: ConfigurationOverride) =
        Clash.patchOverride(slot, configuration)
    override fun queryProxyGroupNames() = Clash.queryGroupNames()
    override fun queryProxyGroup(name: String) = Clash.queryGroup(name)
    override fun patchSelector(group: String, name: String) = Clash.patchSelector(group, name)
    override fun healthCheck(group: String) = Clash.healthCheck(group)
    override fun queryProviders() = Clash.queryProviders()
    override fun updateProvider(name: String) = Clash.updateProvider(name)
}
