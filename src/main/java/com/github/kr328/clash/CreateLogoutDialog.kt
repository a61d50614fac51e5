/*
 * Builds a logout confirmation dialog, shows it and returns it. Only the positive button has an
 * action: it launches performLogout in the activity's lifecycleScope, tying the logout work to the
 * activity.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope

import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.dialog.CustomAlertDialog

import kotlinx.coroutines.launch

/**
 * 创建退出登录确认对话框
 */
internal fun MainActivity.createLogoutDialog(): CustomAlertDialog {
    return CustomAlertDialog.Builder(this)
        .setTitle(R.string.logout)
        .setMessage(R.string.logout_confirm_message)
        .setPositiveButton(R.string.ok) {
            lifecycleScope.launch {
                performLogout(this@createLogoutDialog)
            }
        }
        .setNegativeButton(R.string.cancel)
        .show()
}
