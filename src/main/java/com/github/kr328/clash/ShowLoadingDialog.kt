/*
 * Shows a non-cancelable download-in-progress dialog and records it so the dismiss helpers can
 * close it later.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref

/**
 * 显示加载对话框
 *
 * 显示节点配置下载的加载提示对话框
 */
fun showLoadingDialog(loadingDialog: Ref.ObjectRef<CustomAlertDialog?>, activity: MainActivity) {
    // Stored before it is shown, replacing any earlier dialog held in the reference.
    loadingDialog.element = CustomAlertDialog.Builder(activity)
        .setTitle("节点配置中")
        .setMessage("正在下载节点配置,请稍候...")
        .setCancelable(false)
        .create()
    loadingDialog.element?.show()
}
