/*
 * Lists the panel's traffic records, one line each with date, upload and download; a failed
 * request shows through the base screen's error text.
 */
package com.github.kr328.clash

import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.data.remote.dataOrThrow
import com.github.kr328.clash.design.util.formatBytes
import java.text.SimpleDateFormat
import java.util.Date

class TrafficLogActivity : ListScreenActivity("流量记录") {
    override suspend fun load() {
        val logs = NetworkModule.trafficApi.getTrafficLog().dataOrThrow()
        val date = SimpleDateFormat("yyyy-MM-dd")
        // record_at is in seconds and is multiplied by 1000 for Date, so 1700000000 becomes
        // 1700000000000 ms.
        show(logs.map { "${date.format(Date(it.record_at * 1000))}  ↑${formatBytes(it.u)}  ↓${formatBytes(it.d)}" }, "暂无流量记录")
    }
}
