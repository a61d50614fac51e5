/*
 * Routes each MainDesign.Request from the main screen to an action on MainActivity. Actions
 * include starting or stopping the Clash service, opening other activities, and running helpers
 * such as check-in, announcements and subscription updates. Logout and subscription updates get
 * their own coroutine in lifecycleScope. Every other branch runs directly in the caller's
 * coroutine. The clashRunning flag controls both the status toggle and whether a node update is
 * allowed.
 */
package com.github.kr328.clash

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.data.manager.AppConfigManager
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.stopClashService

import kotlinx.coroutines.launch

internal suspend fun MainActivity.handleMainRequest(design: MainDesign, request: MainDesign.Request) {
    Log.d("MainActivity", "📥 收到 MainDesign.Request: $request")
    when (request) {
        MainDesign.Request.ToggleStatus -> {
            // clashRunning picks the direction: if running, the service is stopped through
            // stopClashService, otherwise startClash is called with design.
            if (clashRunning) {
                stopClashService(this)
            } else {
                startClash(design)
            }
        }

        MainDesign.Request.OpenProxy -> {
            startActivity(ProxyActivity::class.intent)
        }

        // OpenProfiles and ShowMenu are accepted here but do nothing.
        MainDesign.Request.OpenProfiles -> {
        }

        MainDesign.Request.OpenProviders -> {
            startActivity(ProvidersActivity::class.intent)
        }

        MainDesign.Request.ToggleProxyMode -> {
            toggleProxyMode()
            // 不管成功还是失败，都重新获取订阅信息
            fetch(design)
        }

        MainDesign.Request.OpenLogs -> {
            // While LogcatService reports running, LogcatActivity opens; otherwise LogsActivity
            // does.
            if (LogcatService.running) {
                startActivity(LogcatActivity::class.intent)
            } else {
                startActivity(LogsActivity::class.intent)
            }
        }

        MainDesign.Request.OpenSettings -> {
            startActivity(SettingsActivity::class.intent)
        }

        MainDesign.Request.OpenShop -> {
            // 打开商店页面
            startActivity(ShopActivity::class.intent)
        }

        MainDesign.Request.OpenCheckIn -> {
            performCheckIn()
        }
        
        MainDesign.Request.ShowMenu -> {

        }

        MainDesign.Request.OpenProfile -> {
            // 打开个人中心
            startActivity(UserCenterActivity::class.intent)
        }

        MainDesign.Request.OpenCustomerService -> {
            // 打开客服聊天界面（使用Crisp官方网页版）
            val websiteId = AppConfigManager.getCrispWebsiteId()
            // An empty website id counts as not configured, so a toast appears instead of the
            // Crisp embed URL being opened through ACTION_VIEW.
            if (websiteId.isNotEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://go.crisp.chat/chat/embed/?website_id=$websiteId")
                startActivity(intent)
            } else {
                Toast.makeText(this, "客服功能未配置", Toast.LENGTH_SHORT).show()
            }
        }

        MainDesign.Request.OpenAnnouncement -> {
            // 打开公告页面
            showAnnouncements()
        }

        MainDesign.Request.OpenAbout -> {
            // 显示关于对话框
            val versionName = queryAppVersionName()
            design.showAbout(versionName)
        }

        MainDesign.Request.Logout -> {
            // The dialog is shown while it is built, so its return value is not needed here.
            createLogoutDialog()
        }

        MainDesign.Request.UpdateSubscription -> {
            // 更新节点功能
            if (clashRunning) {
                Toast.makeText(this, "请先关闭连接后再更新节点", Toast.LENGTH_SHORT).show()
            } else {
                lifecycleScope.launch {
                    updateSubscriptionNodes(this@handleMainRequest)
                }
            }
        }
    }
}
