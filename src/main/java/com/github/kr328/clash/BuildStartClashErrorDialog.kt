/*
 * Closes the shared loading dialog, then turns a Clash start failure into a dialog chosen by the
 * exception's message. A missing-plan text leads to the shop, while a link-still-generating text
 * or any other error offers a subscription-download retry.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 构建启动Clash错误对话框
 */
fun buildStartClashErrorDialog(
    loadingDialog: Ref.ObjectRef<CustomAlertDialog?>,
    e: Exception,
    activity: MainActivity
) = run {
    // Does nothing if no loading dialog was ever stored in the reference.
    loadingDialog.element?.dismiss()
    // A null message becomes a generic text, so the matching and display below work on a string.
    val errorMessage = e.message ?: "未知错误"

    when {
        // The branches are checked in order, so a message containing both texts gets the
        // missing-plan dialog.
        errorMessage.contains("未订阅套餐") -> {
            CustomAlertDialog.Builder(activity)
                .setTitle("未订阅套餐")
                .setMessage("您还没有订阅套餐，请先前往商店购买套餐后再启动节点")
                .setPositiveButton("前往商店") {
                    activity.startActivity(ShopActivity::class.intent)
                }
                .setNegativeButton("取消")
                .show()
        }

        errorMessage.contains("订阅链接生成中") -> {
            CustomAlertDialog.Builder(activity)
                .setTitle("订阅链接生成中")
                .setMessage("检测到您已购买套餐，但订阅链接正在生成中...\n\n请稍等片刻后重试，或返回主页下拉刷新。")
                .setPositiveButton("重试") {
                    activity.lifecycleScope.launch {
                        retryDownloadSubscription(activity)
                    }
                }
                .setNegativeButton("返回")
                .show()
        }

        else -> {
            // The raw message is shown inline: for example, "timeout" displays as "订阅配置下载失败:
            // timeout".
            CustomAlertDialog.Builder(activity)
                .setTitle("下载失败")
                .setMessage("订阅配置下载失败: $errorMessage\n\n请检查网络后重试")
                .setPositiveButton("重试") {
                    activity.lifecycleScope.launch {
                        retryDownloadSubscription(activity)
                    }
                }
                .setNegativeButton("取消")
                .show()
        }
    }
}
