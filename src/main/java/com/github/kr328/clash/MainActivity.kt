/*
 * Main screen for a logged-in user. Without a stored login it goes to the login screen. Otherwise
 * it builds the design and starts three coroutines in the activity's scope: one hands each design
 * request to handleMainRequest, one mirrors the service's running flag into the design, and one
 * waits for the start-up config. That last coroutine then fetches app config and checks for an
 * update once, and refreshes account and core state through fetch. The other methods cover mode
 * toggling, announcements, version comparison and the update dialog.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.manager.AppConfigManager
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    val clashRunning: Boolean
        get() = ClashService.running.value
    lateinit var design: MainDesign

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check comes before design is assigned. The return keeps the coroutines below from
        // starting, since every one of them touches design.
        if (!AuthStorage(this).isLoggedIn()) {
            startActivity(LoginActivity::class.intent)
            finish()
            return
        }
        design = MainDesign(this)
        setContentView(design.root)
        lifecycleScope.launch {
            // Requests are handled one after another in this coroutine, so a slow handler delays
            // the next request.
            for (request in design.requests) handleMainRequest(design, request)
        }
        lifecycleScope.launch {
            ClashService.running.collect { design.setClashRunning(it) }
        }
        lifecycleScope.launch {
            MainApplication.remoteConfig.join()
            // These two run once per creation, and only after the config job has finished.
            fetchAppConfig()
            checkForAppUpdate()
            // Read again each time the screen comes to the front and each time the proxy starts or stops.
            repeatOnLifecycle(Lifecycle.State.STARTED) { ClashService.running.collect { fetch(design) } }
        }
    }

    /** Loads the account from the panel, stores it and shows it; a failure leaves the stored values, a cancelled read stops quietly. */
    suspend fun fetch(design: MainDesign) {
        val storage = AuthStorage(this)
        try {
            // Null data ends the panel part early with a toast. Values saved by earlier steps stay
            // saved, and nothing after the failing step is stored.
            val user = NetworkModule.panelApi.getUserInfo().data ?: throw Exception("未获取到用户信息")
            // Money arrives in hundredths and is stored divided by 100, so a balance of 1234
            // becomes 12.34. A null balance stays null, while a null id or expiry becomes 0.
            storage.saveUserInfo(user.id ?: 0, user.email, user.balance?.div(100.0),
                user.commission_balance?.div(100.0), user.expired_at ?: 0, user.uuid)
            val subscribe = NetworkModule.panelApi.getSubscribe().data ?: throw Exception("未获取到订阅信息")
            storage.saveTrafficStat(subscribe.u ?: 0, subscribe.d ?: 0, subscribe.transfer_enable ?: 0)
            storage.planName = subscribe.plan?.name
            storage.subscribeUrl = subscribe.subscribe_url
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(this, "刷新账户信息失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
        // Runs whether or not the refresh worked, so the screen shows what storage holds, fresh or
        // from an earlier run.
        design.setAccount(storage.userEmail, storage.planName, storage.getUsedTraffic(), storage.totalTraffic, storage.expiredAt)
        design.setSiteName(AppConfigManager.getSiteName())
        // All three reads happen in one withClash call. The mode from currentProxyMode wins, and
        // the tunnel state's mode is used only when it is null. The proxy is the now of the first
        // group, or null when there are no groups.
        val (mode, proxy, providers) = withClash {
            Triple(
                currentProxyMode() ?: queryTunnelState().mode,
                queryProxyGroupNames().firstOrNull()?.let { queryProxyGroup(it).now },
                queryProviders().isNotEmpty()
            )
        }
        design.setMode(mode.name)
        design.setCurrentProxy(proxy)
        design.hasProviders = providers
    }

    suspend fun toggleProxyMode() {
        val mode = withClash { currentProxyMode() ?: queryTunnelState().mode }
        // Only Global offers a switch to Rule; every other mode offers Global.
        if (mode == TunnelState.Mode.Global) {
            showToggleProxyModeDialog("规则模式", "规则模式下按规则分流，部分网站直连。", TunnelState.Mode.Rule)
        } else {
            showToggleProxyModeDialog("全局模式", "全局模式下所有流量都经过代理，国内网站可能变慢。", TunnelState.Mode.Global)
        }
    }

    suspend fun showAnnouncements() {
        try {
            // Null data counts as no notices and gives the placeholder text. Each notice shows its
            // title in brackets over its content, separated by a blank line.
            val notices = NetworkModule.panelApi.getNotices().data.orEmpty()
            val text = notices.joinToString("\n\n") { "【${it.title}】\n${it.content}" }.ifEmpty { "暂无公告" }
            CustomAlertDialog.showAlert(this, "公告", text)
        } catch (e: Exception) {
            Toast.makeText(this, "获取公告失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A missing version name gives an empty string, which compareVersions reads as 0.
     */
    fun queryAppVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""

    /** Dotted versions compared number by number; a missing part counts as 0. */
    fun compareVersions(a: String, b: String): Int {
        // Each part keeps only its digits, so v1.2-beta gives [1, 2] and 1.2b3 gives [1, 23]. A
        // part with no digits, or too many to fit an Int, becomes 0.
        val x = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            // For 1.10 against 1.9 the lists are [1, 10] and [1, 9], so index 1 decides and the
            // result is positive. For 2.0 against 2, both pad to [2, 0] and the result is 0.
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    fun showUpdateDialog(message: String, downloadUrl: String) {
        CustomAlertDialog.Builder(this)
            .setTitle("应用更新")
            .setMessage(message)
            .setPositiveButton("立即更新") { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }
            .setNegativeButton("稍后")
            .show()
    }
}
