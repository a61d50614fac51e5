/*
 * Dismisses the dialog stored by showLoadingDialog, then shows an error dialog quoting the
 * exception message and advising a retry or a fresh login.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref

internal suspend fun MainActivity.showConfigDownloadFailureDialog(
    loadingDialog: Ref.ObjectRef<CustomAlertDialog?>,
    e: Exception,
) {
    loadingDialog.element?.dismiss()

    CustomAlertDialog.Builder(this)
        .setTitle("配置失败")
        .setMessage("节点配置下载失败：${e.message}\n\n请稍后重试，或前往\"个人中心\"退出后重新登录。")
        .setPositiveButton("知道了")
        .show()
}
