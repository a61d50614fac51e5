/*
 * Reports a failed subscription download with the same title, text and buttons as the
 * download-failed dialog, offering retry or cancel.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/**
 * 构建订阅下载失败对话框
 */
fun buildSubscriptionDownloadFailedDialog(activity: MainActivity) = CustomAlertDialog.Builder(activity)
    .setTitle("下载失败")
    .setMessage("订阅配置下载失败,请检查网络后重试")
    .setPositiveButton("重试") {
        // Cancelled together with the activity's lifecycle.
        activity.lifecycleScope.launch {
            retryDownloadSubscription(activity)
        }
    }
    .setNegativeButton("取消")
    .show()
