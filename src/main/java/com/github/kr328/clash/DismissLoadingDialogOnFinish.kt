/*
 * Closes the loading dialog in the shared reference, with the same body as dismissLoadingDialog.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref

/**
 * 关闭加载对话框
 */
fun dismissLoadingDialogOnFinish(loadingDialog: Ref.ObjectRef<CustomAlertDialog?>) {
    loadingDialog.element?.dismiss()
}
