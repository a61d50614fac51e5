/*
 * Loads a drawable resource through ContextCompat, which handles platform-level differences.
 */
package com.github.kr328.clash.common.compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Context.getDrawableCompat(id: Int): Drawable? = ContextCompat.getDrawable(this, id)
