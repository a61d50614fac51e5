/*
 * Reports a failed subscription download and lets the user retry it or cancel.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/**
 * 构建下载失败对话框
 *
 * 用于在下载失败时显示对话框，允许用户重试
 */
fun buildDownloadFailedDialog(activity: MainActivity) = CustomAlertDialog.Builder(activity)
    .setTitle("下载失败")
    .setMessage("订阅配置下载失败,请检查网络后重试")
    .setPositiveButton("重试") {
        // The retry runs in lifecycleScope, so it is cancelled if the activity is destroyed.
        activity.lifecycleScope.launch {
            retryDownloadSubscription(activity)
        }
    }
    .setNegativeButton("取消")
    .show()
