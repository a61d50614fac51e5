/*
 * Tells the user their traffic is used up and offers to open the shop screen or cancel.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.dialog.CustomAlertDialog

/**
 * 构建流量已耗尽对话框UI
 */
fun buildNoTrafficDialog(activity: MainActivity) = CustomAlertDialog.Builder(activity)
    .setTitle("流量已耗尽")
    .setMessage("您的流量已用完,请前往商店购买新套餐")
    .setPositiveButton(R.string.go_to_store) {
        // Opens ShopActivity on top of the current activity.
        activity.startActivity(ShopActivity::class.intent)
    }
    .setNegativeButton(R.string.cancel)
    .show()
