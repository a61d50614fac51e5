/*
 * Lists the core's providers with type and last update time. Tapping one asks the core to update
 * it and reloads the list, or shows the error in an alert.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import com.github.kr328.clash.util.withClash
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch

/** The profile's providers; choosing one makes the core update it. */
class ProvidersActivity : ListScreenActivity("外部资源") {
    override suspend fun load() {
        val providers = withClash { queryProviders() }
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // updatedAt is in epoch milliseconds, and 0 or less shows the not-yet-updated text instead
        // of a date.
        show(providers.map {
            "${it.name}  ${it.type} ${it.vehicleType}\n" + if (it.updatedAt > 0) "更新于 ${time.format(Date(it.updatedAt))}" else "尚未更新"
        }, "暂无外部资源") { index ->
            lifecycleScope.launch {
                try {
                    withClash { updateProvider(providers[index].name) }
                    // The reload rebuilds the whole list so the new update time shows.
                    reload()
                } catch (e: Exception) {
                    CustomAlertDialog.showAlert(this@ProvidersActivity, "更新失败", e.message ?: "更新失败")
                }
            }
        }
    }
}
