/*
 * Shows a non-cancelable notice once the config download finishes, and starts Clash through
 * startClashAfterDownload when its positive button is pressed.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/** ✅ 配置完成提示 */
private fun MainActivity.showConfigDoneDialog(): CustomAlertDialog {
    return CustomAlertDialog.Builder(this)
        .setTitle("\u914d\u7f6e\u5b8c\u6210")
        .setMessage("\u8282\u70b9\u914d\u7f6e\u4e0b\u8f7d\u5b8c\u6210,\u5373\u5c06\u542f\u52a8")
        .setPositiveButton("\u786e\u5b9a") {
            // The button callback is not suspending, so a coroutine is launched that ends with the
            // activity's lifecycle.
            lifecycleScope.launch {
                startClashAfterDownload(this@showConfigDoneDialog)
            }
        }
        .setCancelable(false)
        .show()
}
