/*
 * A tappable row label whose text size, height and padding are fixed in code.
 */
package com.github.kr328.clash.design.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A large clickable row label; its text comes from the layout's android:text.
 */
class LargeActionLabel(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        textSize = 18f
        gravity = Gravity.CENTER_VERTICAL
        minHeight = (56 * resources.displayMetrics.density).toInt()
        // Padding is a third of the height: at density 2 the height is 112 px and the padding 37
        // px.
        setPadding(minHeight / 3, 0, minHeight / 3, 0)
        isClickable = true
    }
}
