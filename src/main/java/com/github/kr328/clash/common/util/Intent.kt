package com.github.kr328.clash.common.util

import android.content.ComponentName
import android.content.Intent
import kotlin.reflect.KClass

/** An explicit intent for one of this app's components. */
val KClass<*>.intent: Intent
    get() = Intent(Intent.ACTION_MAIN).setComponent(ComponentName("com.github.kr328.clash", java.name))
