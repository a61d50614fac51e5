/*
 * Holds the drawing settings shared by all node views and the state each one draws. A
 * ProxyViewState reads its group's ProxyState. For a node that links to another group, it also
 * reads that group's state, so a change in either changes what update computes. update rebuilds
 * the strings and reports whether a redraw is needed.
 */
package com.github.kr328.clash.design.component

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.design.model.ProxyState

class ProxyViewConfig(val context: Context, val proxyLine: Int) {
    private val density = context.resources.displayMetrics.density
    val clickableBackground = TypedValue().also {
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true)
    }.resourceId
    /**
     * scaledDensity also applies the user's font scale, so 12 is in sp.
     */
    val textSize = 12 * context.resources.displayMetrics.scaledDensity
    val layoutPadding = 8 * density
    val contentPadding = 4 * density
    val textMargin = 4 * density
    val selectedControl = 0xFF1E88E5.toInt()
    val unselectedControl = 0xFF616161.toInt()
}

/** What [ProxyView] draws for one node; [update] tells whether anything changed. */
class ProxyViewState(
    val config: ProxyViewConfig,
    val proxy: Proxy,
    private val parent: ProxyState,
    private val link: ProxyState?
) {
    val paint = Paint()
    val rect = Rect()
    var title = ""
    var subtitle = ""
    var delayText = ""
    var selected = false
    var controls = config.unselectedControl

    fun update(force: Boolean): Boolean {
        val nowSelected = parent.now == proxy.name
        val nowSubtitle = if (link == null) proxy.subtitle else "${proxy.type.name}(${link.now})"
        // Example: 120 shows 120ms and 65535 shows 超时. Negatives, and other values over 32767,
        // show nothing.
        val nowDelay = when (proxy.delay) {
            in 0..0x7FFF -> "${proxy.delay}ms"
            0xFFFF -> "超时"
            else -> ""
        }
        // With force false, nothing is written and false is returned when all four shown values
        // already match.
        if (!force && nowSelected == selected && nowSubtitle == subtitle && nowDelay == delayText && title == proxy.title) {
            return false
        }
        title = proxy.title
        subtitle = nowSubtitle
        delayText = nowDelay
        selected = nowSelected
        controls = if (nowSelected) config.selectedControl else config.unselectedControl
        return true
    }
}
