/*
 * Lets screens call the core off the main thread. withClash runs a block on ClashManager under
 * Dispatchers.IO and returns its result. The other two helpers send explicit intents to
 * ClashService.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.remote.IClashManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exceptions thrown by the block reach the caller.
 */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T =
    withContext(Dispatchers.IO) { ClashManager.block() }

fun startClashService(context: Context) = context.startService(Intent(context, ClashService::class.java))

fun stopClashService(context: Context) = context.stopService(Intent(context, ClashService::class.java))
