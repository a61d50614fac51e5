/*
 * Closes the loading dialog held in the shared reference, if one exists.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref

/**
 * 关闭加载对话框
 */
fun dismissLoadingDialog(loadingDialog: Ref.ObjectRef<CustomAlertDialog?>) {
    loadingDialog.element?.dismiss()
}
