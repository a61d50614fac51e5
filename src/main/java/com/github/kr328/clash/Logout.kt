/*
 * Logout helper used from any activity. It stops the proxy service only when it is running, clears
 * stored login data, and restarts at the login screen.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.util.stopClashService

/** Stops the proxy, forgets the login and goes back to the login screen. */
fun performLogout(activity: Activity) {
    if (ClashService.running.value) stopClashService(activity)
    AuthStorage(activity).clear()
    // The two flags clear the whole task, so back cannot reach any screen from before the logout.
    activity.startActivity(
        Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
    activity.finish()
}
