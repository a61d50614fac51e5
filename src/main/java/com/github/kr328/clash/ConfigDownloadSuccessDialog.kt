/*
 * Closes the loading dialog held in the shared reference and shows a notice that the node
 * configuration is ready to connect, logging each step.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlin.jvm.internal.Ref

internal suspend fun MainActivity.showConfigDownloadSuccessDialog(loadingDialog: Ref.ObjectRef<CustomAlertDialog?>) {
    loadingDialog.element?.dismiss()
    Log.d(
        "MainActivity",
        "✅ 加载对话框已关闭"
    )

    CustomAlertDialog.Builder(this)
        .setTitle("配置完成")
        .setMessage("节点配置下载完成，现在可以连接了！")
        .setPositiveButton("知道了")
        .show()
    Log.d(
        "MainActivity",
        "✅ 成功对话框已显示"
    )
}
