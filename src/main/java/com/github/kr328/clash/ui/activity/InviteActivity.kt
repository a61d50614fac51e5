/*
 * Lists the user's invite codes, each with its invite link, and offers an action that asks the
 * panel for a new code. A failed list fetch propagates out of load, while a failed generation
 * shows an alert with the panel's message.
 */
package com.github.kr328.clash.ui.activity

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.ListScreenActivity
import com.github.kr328.clash.data.manager.AppConfigManager
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.dataOrThrow
import com.github.kr328.clash.data.remote.panelMessage
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import kotlinx.coroutines.launch

/** The user's invite codes with their invite links, and a new code on demand. */
class InviteActivity : ListScreenActivity("我的邀请") {
    override suspend fun load() {
        setAction("生成邀请码") {
            // Runs in the screen's lifecycle scope, so leaving the screen cancels the request. On
            // success, reload fetches the list again.
            lifecycleScope.launch {
                try {
                    NetworkModule.panelApi.generateInviteCode().dataOrThrow()
                    reload()
                } catch (e: Exception) {
                    CustomAlertDialog.showAlert(this@InviteActivity, "生成失败", e.panelMessage())
                }
            }
        }
        val codes = NetworkModule.panelApi.getInviteCodes().dataOrThrow().codes.orEmpty()
        val inviteUrl = AppConfigManager.getInviteUrl()
        // Each row is the code, a newline, then the invite URL with the code appended. When there
        // are no codes, 暂无邀请码 shows instead.
        show(codes.map { "${it.code}\n$inviteUrl${it.code}" }, "暂无邀请码")
    }
}
