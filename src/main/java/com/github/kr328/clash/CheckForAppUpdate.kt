/*
 * Asks the panel API for the Android version and download URL the backend advertises, compares
 * that version with the installed versionName, and shows an update dialog whenever they differ.
 * The request runs on the IO dispatcher and the dialog on Main, so this must be called from a
 * coroutine. A failed request, a missing version or URL, and any thrown exception all end with
 * only a log entry.
 */
package com.github.kr328.clash

import android.util.Log

import com.github.kr328.clash.data.remote.NetworkModule

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查应用更新
 */
internal suspend fun MainActivity.checkForAppUpdate() {
    try {
        Log.d("MainActivity", "🔍 开始检查应用更新...")
        
        // 获取当前应用版本
        val currentVersion = packageManager.getPackageInfo(packageName, 0).versionName
        
        Log.d("MainActivity", "📱 当前应用版本: $currentVersion")
        
        // 从后台获取最新版本信息
        val response = withContext(Dispatchers.IO) {
            NetworkModule.panelApi.getAppVersion()
        }
        
        // A non-zero code and a missing payload both stop the check, so a dialog needs code 0 with
        // data present.
        if (response.code != 0 || response.data == null) {
            Log.w("MainActivity", "⚠️ 获取版本信息失败: code=${response.code}, message=${response.message}")
            return
        }
        
        val versionData = response.data
        val androidVersion = versionData.android_version
        val downloadUrl = versionData.android_download_url
        
        Log.d("MainActivity", "✅ 后台版本: $androidVersion, 下载链接: $downloadUrl")
        
        // 如果后台没有配置 Android 版本，跳过检查
        if (androidVersion.isNullOrEmpty() || downloadUrl.isNullOrEmpty()) {
            Log.d("MainActivity", "ℹ️ 后台未配置 Android 版本信息")
            return
        }
        
        // 比较版本号
        val comparison = compareVersions(androidVersion, currentVersion ?: "0.0.0")
        
        // A null installed versionName is compared as 0.0.0. Only an exact zero result skips the
        // dialog, so an older backend version also prompts the user.
        if (comparison == 0) {
            Log.d("MainActivity", "✓ 当前已是最新版本")
            return
        }
        
        // 无论版本大小，只要不同就提示更新
        Log.d("MainActivity", "🎉 ${if (comparison > 0) "发现新版本" else "检测到版本变更"}: $androidVersion (当前: $currentVersion)")
        
        // 在主线程显示对话框
        withContext(Dispatchers.Main) {
            // A positive comparison picks the new-version wording. A negative one shows both
            // versions and offers a switch.
            val title = if (comparison > 0) {
                "发现新版本 $androidVersion\n\n是否立即更新？"
            } else {
                "检测到版本变更\n\n后台版本: $androidVersion\n当前版本: $currentVersion\n\n是否切换到后台版本？"
            }
            showUpdateDialog(title, downloadUrl)
        }
        
    } catch (e: Exception) {
        Log.e("MainActivity", "❌ 检查更新异常: ${e.message}", e)
    }
}
