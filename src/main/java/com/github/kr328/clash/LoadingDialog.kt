/*
 * Builds a non-cancellable progress dialog and stores it in the caller's reference before showing
 * it, so the success or failure dialog can later dismiss it.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref

internal suspend fun MainActivity.showLoadingDialog(loadingDialog: Ref.ObjectRef<CustomAlertDialog?>) {
    loadingDialog.element = CustomAlertDialog.Builder(this)
        .setTitle("正在配置节点")
        .setMessage("正在下载节点配置文件，请稍候...")
        .setCancelable(false)
        .create()

    loadingDialog.element?.show()
    Log.d(
        "MainActivity",
        "✅ 显示了加载对话框"
    )
}
