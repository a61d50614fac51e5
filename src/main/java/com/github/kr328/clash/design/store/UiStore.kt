/*
 * Reads proxy_line from the private ui preferences once, at construction, defaulting to 1.
 */
package com.github.kr328.clash.design.store

import android.content.Context

class UiStore(context: Context) {
    val proxyLine: Int = context.getSharedPreferences("ui", Context.MODE_PRIVATE).getInt("proxy_line", 1)
}
