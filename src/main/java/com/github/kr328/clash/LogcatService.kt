/*
 * Foreground-free service that, from onCreate to onDestroy, appends every core log line to a new
 * file. The running flag and the current file are shared through the companion object with the log
 * screens.
 */
package com.github.kr328.clash

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.core.Clash
import java.io.File

/** Records the core's log into a file of its own while it runs. */
class LogcatService : Service() {
    /**
     * Held in a field so that the very function object subscribed is the one unsubscribed later.
     */
    private val listener: (String) -> Unit = { line -> current?.appendText(line + "\n") }

    override fun onCreate() {
        super.onCreate()
        // Each start gets a new file named by the current epoch milliseconds, which is why the log
        // list sorted descending shows the newest first.
        current = File(logsDir(this), "${System.currentTimeMillis()}.log").apply {
            parentFile?.mkdirs()
            createNewFile()
        }
        Clash.subscribeLogcat(listener)
        running = true
    }

    override fun onDestroy() {
        Clash.unsubscribeLogcat(listener)
        running = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @Volatile
        var running = false

        /** The record being written, or the last one. */
        var current: File? = null

        fun logsDir(context: Context) = File(context.filesDir, "logs")
    }
}
