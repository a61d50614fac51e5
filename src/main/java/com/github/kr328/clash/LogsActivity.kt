/*
 * Lists saved log files and shows one in a dialog when tapped. The action starts LogcatService,
 * then moves to the live screen.
 */
package com.github.kr328.clash

import android.content.Intent
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.dialog.CustomAlertDialog

/** The saved log records; one is shown when chosen, and recording starts from here. */
class LogsActivity : ListScreenActivity("日志") {
    override suspend fun load() {
        setAction("开始记录") {
            startService(Intent(this, LogcatService::class.java))
            startActivity(LogcatActivity::class.intent)
            finish()
        }
        // listFiles is null while the folder does not exist, which orEmpty turns into an empty
        // list. Descending order puts 1700000000000.log before 1699999999999.log.
        val files = LogcatService.logsDir(this).listFiles().orEmpty().sortedDescending()
        show(files.map { it.name }, "暂无日志记录") { index ->
            CustomAlertDialog.showAlert(this, files[index].name, files[index].readText().ifEmpty { "(空)" })
        }
    }
}
