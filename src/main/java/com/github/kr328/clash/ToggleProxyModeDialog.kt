/*
 * Asks the user to confirm a proxy mode switch. The title embeds the target mode text and the
 * message shows the given warning. On confirm, a lifecycle-scoped coroutine applies the mode and
 * then refreshes the main screen with fetch. Cancel only closes the dialog.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/**
 * 切换代理模式确认对话框
 */
internal fun MainActivity.showToggleProxyModeDialog(
    targetModeText: String,
    warningMsg: String,
    targetMode: TunnelState.Mode
): CustomAlertDialog {
    return CustomAlertDialog.Builder(this)
        .setTitle("\u5207\u6362\u5230" + targetModeText + "\uff1f")
        .setMessage(warningMsg)
        .setPositiveButton("\u786e\u8ba4\u5207\u6362") {
            lifecycleScope.launch {
                // The mode is applied before fetch runs, so the refresh reads the new mode.
                applyProxyMode(targetMode)
                fetch(design) // the main screen shows the applied mode
            }
        }
        .setNegativeButton("\u53d6\u6d88")
        .show()
}
