/*
 * Shows a dialog, with text from string resources, for a user who has no plan; the positive button
 * opens ShopActivity and the negative one only cancels.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.dialog.CustomAlertDialog

internal suspend fun MainActivity.showNoPlanDialog() {
    CustomAlertDialog.Builder(this)
        .setTitle(R.string.no_plan_title)
        .setMessage(R.string.no_plan_message)
        .setPositiveButton(R.string.go_to_store) {
            startActivity(ShopActivity::class.intent)
        }
        .setNegativeButton(R.string.cancel)
        .show()
}
