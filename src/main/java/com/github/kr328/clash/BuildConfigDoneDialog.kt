/*
 * Shows a non-cancelable notice that the node configuration finished downloading, then starts
 * Clash once the user confirms.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/**
 * 构建配置完成对话框
 *
 * 显示配置下载完成提示，用户确认后启动Clash
 */
fun buildConfigDoneDialog(activity: MainActivity) = CustomAlertDialog.Builder(activity)
    .setTitle("配置完成")
    .setMessage("节点配置下载完成,即将启动")
    .setPositiveButton("确定") {
        // lifecycleScope cancels this start call if the activity is destroyed.
        activity.lifecycleScope.launch {
            startClashAfterDownload(activity)
        }
    }
    .setCancelable(false)
    .show()
