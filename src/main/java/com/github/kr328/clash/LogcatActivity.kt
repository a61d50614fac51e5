/*
 * Live view of the record LogcatService is writing. It re-reads the whole file every second until
 * the screen goes away, with a button that stops recording.
 */
package com.github.kr328.clash

import android.content.Intent
import kotlinx.coroutines.delay

/** The running record's lines, refreshed every second, with a stop action. */
class LogcatActivity : ListScreenActivity("实时日志") {
    override suspend fun load() {
        setAction("停止记录") {
            stopService(Intent(this, LogcatService::class.java))
            finish()
        }
        // The loop ends only when the lifecycle scope is cancelled, which takes effect at delay. A
        // null or missing file shows the empty text.
        while (true) {
            show(LogcatService.current?.takeIf { it.exists() }?.readLines().orEmpty(), "暂无日志")
            delay(1000)
        }
    }
}
