/*
 * Context helpers the designs use to inflate layouts, plus the byte formatter behind the traffic
 * labels.
 */
package com.github.kr328.clash.design.util

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

fun Context.getLayoutInflater(): LayoutInflater = LayoutInflater.from(this)

/**
 * Non-Activity contexts give null, so layouts inflate without a parent.
 */
fun Context.getRoot(): ViewGroup? = (this as? Activity)?.findViewById(android.R.id.content)

/** Bytes as the largest whole unit, e.g. 1536 -> "1.50 KB". */
fun formatBytes(bytes: Long): String {
    val units = listOf("B", "KB", "MB", "GB", "TB")
    var value = bytes.toDouble()
    var unit = 0
    // Stops at TB, so 1024 TB stays 1024.00 TB; negatives stay in B.
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return "%.2f %s".format(value, units[unit])
}
