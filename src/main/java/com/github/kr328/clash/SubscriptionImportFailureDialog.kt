/*
 * Shows a dialog with only an acknowledge button, saying the subscription import failed and
 * advising the user to log out and back in.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.dialog.CustomAlertDialog

internal suspend fun MainActivity.showSubscriptionImportFailureDialog() {
    CustomAlertDialog.Builder(this)
        .setTitle("订阅导入失败")
        .setMessage("无法导入订阅配置，这可能是因为订阅链接尚未生成或网络问题。\n\n请前往\"个人中心\"退出登录后重新登录，系统将重新获取订阅信息。")
        .setPositiveButton("知道了")
        .show()
}
