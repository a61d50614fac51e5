/*
 * Starts the proxy from the main screen. startClash checks stored plan, expiry and traffic in
 * order, then starts the service if a profile file exists, or downloads one first. Downloading
 * shows a loading dialog, refreshes the subscribe URL from the panel, fetches the profile on the
 * IO dispatcher and has the core load it before it replaces the profile file.
 * updateSubscriptionNodes reuses the same download and differs only in its dialogs. Each caller
 * passes one Ref.ObjectRef to its dialog helpers so they share the loading dialog.
 */
package com.github.kr328.clash

import android.content.Context
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.data.local.AuthStorage
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.util.startClashService
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Starts the proxy: the plan must be valid and have traffic left; the profile is downloaded first. */
internal suspend fun MainActivity.startClash(design: MainDesign) {
    val storage = AuthStorage(this)
    // The first matching branch wins, so a missing plan is reported even when traffic is also used
    // up.
    when {
        storage.planName.isNullOrEmpty() -> showNoPlanDialog()
        // expiredAt is in seconds, and 0 means no expiry because the range starts at 1. At
        // 1700000000500 ms the bound is 1700000000 s: 1699999999 counts as expired, but 1700000000
        // does not, because until excludes it.
        storage.expiredAt in 1 until System.currentTimeMillis() / 1000 -> showExpiredPlanDialog()
        // A total of 0 skips the traffic check, so only a plan with a positive limit can run out.
        storage.totalTraffic > 0 && storage.getRemainingTraffic() <= 0 -> buildNoTrafficDialog(this)
        // An existing profile is used as it is, without refreshing it first.
        ClashService.profileFile(this).exists() -> startClashAfterDownload(this)
        else -> retryDownloadSubscription(this)
    }
}

fun startClashAfterDownload(activity: MainActivity) {
    startClashService(activity)
}

/** Downloads the subscription behind a loading dialog, then asks to start, or tells the error. */
suspend fun retryDownloadSubscription(activity: MainActivity) {
    val loadingDialog = Ref.ObjectRef<CustomAlertDialog?>()
    showLoadingDialog(loadingDialog, activity)
    try {
        downloadSubscription(activity)
        dismissLoadingDialog(loadingDialog)
        buildConfigDoneDialog(activity)
    } catch (e: Exception) {
        // On failure the holder goes to the error dialog helper instead of being dismissed here.
        buildStartClashErrorDialog(loadingDialog, e, activity)
    }
}

/** Updates the nodes: downloads the subscription again and says how it went. */
suspend fun updateSubscriptionNodes(activity: MainActivity) = with(activity) {
    val loadingDialog = Ref.ObjectRef<CustomAlertDialog?>()
    showLoadingDialog(loadingDialog)
    try {
        downloadSubscription(this)
        showConfigDownloadSuccessDialog(loadingDialog)
    } catch (e: Exception) {
        // downloadSubscription may have stored a new subscribe URL before failing, so this reads
        // the value as it stands after the attempt.
        if (AuthStorage(this).subscribeUrl.isNullOrEmpty()) {
            dismissLoadingDialogOnFinish(loadingDialog)
            showSubscriptionImportFailureDialog()
        } else {
            showConfigDownloadFailureDialog(loadingDialog, e)
        }
    }
}

/**
 * Refreshes the subscribe URL from the panel, downloads the profile and imports it into the core;
 * the stored profile is only replaced by one that the core accepts.
 */
internal suspend fun downloadSubscription(context: Context) = withContext(Dispatchers.IO) {
    val storage = AuthStorage(context)
    val subscribe = NetworkModule.panelApi.getSubscribe().data
    // Without data from the panel, the stored plan and URL are kept and the last known URL is
    // used.
    if (subscribe != null) {
        storage.planName = subscribe.plan?.name
        storage.subscribeUrl = subscribe.subscribe_url
        // Thrown after the name and URL are stored, so storage matches the panel even when there
        // is no plan.
        if (subscribe.plan_id == null) throw Exception("未订阅套餐")
    }
    val url = storage.subscribeUrl
    if (url.isNullOrEmpty()) throw Exception("订阅链接生成中")
    // execute blocks, which is why the whole function runs on the IO dispatcher. A non-2xx reply
    // throws with its status code, and a missing body is written as empty text.
    val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
        if (!it.isSuccessful) throw Exception("HTTP ${it.code}")
        it.body?.string() ?: ""
    }
    val file = ClashService.profileFile(context)
    // Written beside the profile with a .download suffix. If Clash.load throws, the rename below
    // is skipped and the existing profile is untouched.
    val download = File(file.path + ".download").apply { writeText(body) }
    Clash.load(download)
    download.renameTo(file)
}
