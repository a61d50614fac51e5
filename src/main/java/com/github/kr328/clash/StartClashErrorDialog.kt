/*
 * Turns a config download failure into a dialog. The loading dialog is dismissed first, then a
 * substring match on the exception message picks one of three dialogs. One opens ShopActivity. The
 * other two offer a retry that runs retryDownloadSubscription in the lifecycle scope. The returned
 * dialog is already shown.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** ❌ 配置下载失败 */
private fun MainActivity.showStartClashError(loadingDialog: Ref.ObjectRef<CustomAlertDialog?>, e: Exception): CustomAlertDialog {
    // The loading dialog cannot be cancelled by the user, so it is closed here before the next
    // dialog appears; a null reference is skipped.
    loadingDialog.element?.dismiss()

    // The fallback text contains neither marker below, so a null message always reaches the else
    // branch.
    val msg = e.message ?: "\u672a\u77e5\u9519\u8bef"
    return when {
        // Checks run in order, so a message containing both markers takes this first branch.
        msg.contains("\u672a\u8ba2\u9605\u5957\u9910") -> {
            // 没有套餐 → 跳转商店购买
            CustomAlertDialog.Builder(this)
                .setTitle("\u672a\u8ba2\u9605\u5957\u9910")
                .setMessage("\u60a8\u8fd8\u6ca1\u6709\u8ba2\u9605\u5957\u9910\uff0c\u8bf7\u5148\u524d\u5f80\u5546\u5e97\u8d2d\u4e70\u5957\u9910\u540e\u518d\u542f\u52a8\u8282\u70b9")
                .setPositiveButton("\u524d\u5f80\u5546\u5e97") {
                    // Starts ShopActivity from this activity, using the intent helper built from
                    // the class.
                    startActivity(ShopActivity::class.intent)
                }
                .setNegativeButton("\u53d6\u6d88")
                .show()
        }
        msg.contains("\u8ba2\u9605\u94fe\u63a5\u751f\u6210\u4e2d") -> {
            // 已购买套餐，订阅链接还在生成中
            CustomAlertDialog.Builder(this)
                .setTitle("\u8ba2\u9605\u94fe\u63a5\u751f\u6210\u4e2d")
                .setMessage("\u68c0\u6d4b\u5230\u60a8\u5df2\u8d2d\u4e70\u5957\u9910\uff0c\u4f46\u8ba2\u9605\u94fe\u63a5\u6b63\u5728\u751f\u6210\u4e2d...\n\n\u8bf7\u7a0d\u7b49\u7247\u523b\u540e\u91cd\u8bd5\uff0c\u6216\u8fd4\u56de\u4e3b\u9875\u4e0b\u62c9\u5237\u65b0\u3002")
                .setPositiveButton("\u91cd\u8bd5") {
                    lifecycleScope.launch {
                        // The activity itself is passed in, so the retry runs against the same
                        // screen.
                        retryDownloadSubscription(this@showStartClashError)
                    }
                }
                .setNegativeButton("\u8fd4\u56de")
                .show()
        }
        else -> {
            // 网络或其他错误
            CustomAlertDialog.Builder(this)
                .setTitle("\u4e0b\u8f7d\u5931\u8d25")
                .setMessage("\u8ba2\u9605\u914d\u7f6e\u4e0b\u8f7d\u5931\u8d25: " + msg + "\n\n\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5")
                .setPositiveButton("\u91cd\u8bd5") {
                    // The raw message has already been shown in the text above. This retry takes
                    // the same path as the one in the previous branch.
                    lifecycleScope.launch {
                        retryDownloadSubscription(this@showStartClashError)
                    }
                }
                .setNegativeButton("\u53d6\u6d88")
                .show()
        }
    }
}
