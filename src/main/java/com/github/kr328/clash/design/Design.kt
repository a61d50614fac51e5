/*
 * Base for screen views: a subclass supplies root, and clicks become requests of type R.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import kotlinx.coroutines.channels.Channel

/** A screen's views; what the user asks for arrives in [requests]. */
abstract class Design<R>(val context: Context) {
    abstract val root: View

    /**
     * Unlimited capacity lets trySend from a click handler succeed without suspending while the
     * channel is open.
     */
    val requests = Channel<R>(Channel.UNLIMITED)
}
