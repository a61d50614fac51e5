/*
 * Builds a non-cancelable loading dialog, stores it in the shared reference and then shows it, so
 * the error path can dismiss it later.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref

/** 🔄 显示加载中弹窗 */
private fun MainActivity.showStartClashLoadingDialog(loadingDialog: Ref.ObjectRef<CustomAlertDialog?>) {
    // The reference is assigned before show(), so any holder of it dismisses this same dialog.
    loadingDialog.element = CustomAlertDialog.Builder(this)
        .setTitle("\u8282\u70b9\u914d\u7f6e\u4e2d")
        .setMessage("\u6b63\u5728\u4e0b\u8f7d\u8282\u70b9\u914d\u7f6e,\u8bf7\u7a0d\u5019...")
        .setCancelable(false)
        .create()
    loadingDialog.element?.show()
}
