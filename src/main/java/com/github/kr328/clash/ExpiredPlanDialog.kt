/*
 * Shows a dialog saying the user's plan has expired, with a button that opens ShopActivity and a
 * cancel button that does nothing more.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.dialog.CustomAlertDialog

internal suspend fun MainActivity.showExpiredPlanDialog() {
    CustomAlertDialog.Builder(this)
        .setTitle("套餐已过期")
        .setMessage("您的套餐已过期,请前往商店重新开通")
        .setPositiveButton(R.string.go_to_store) {
            startActivity(ShopActivity::class.intent)
        }
        .setNegativeButton(R.string.cancel)
        .show()
}
