/*
 * Rewrites every request to the API line RemoteConfigManager currently names, and retries on the
 * next line when the call fails with an IOException. Each switch is logged and passed to
 * NetworkModule's domain-switched callback when one is set. Once switchToNextDomain reports no
 * further line, the last IOException goes to the caller.
 */
package com.github.kr328.clash.data.remote

import android.util.Log
import com.github.kr328.clash.config.RemoteConfigManager
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each call to the current API line; a call that cannot reach it moves to the next line
 * until the lines run out.
 */
class FailoverInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var domain = RemoteConfigManager.getCurrentApiDomainSync()
        while (true) {
            val line = domain.toHttpUrl()
            // Only scheme, host and port change; path, query, headers and body come from the
            // original request.
            val url = chain.request().url.newBuilder().scheme(line.scheme).host(line.host).port(line.port).build()
            try {
                return chain.proceed(chain.request().newBuilder().url(url).build())
            } catch (e: IOException) {
                // An HTTP error status is a normal response and is returned without switching;
                // only an IOException moves to the next line.
                if (!RemoteConfigManager.switchToNextDomain()) throw e
                val next = RemoteConfigManager.getCurrentApiDomainSync()
                Log.w("FailoverInterceptor", "线路 $domain 不可用，切换到 $next: ${e.message}")
                // The old and new lines are reported before the retry, so listeners see every
                // switch in order.
                NetworkModule.getOnDomainSwitched()?.invoke(domain, next)
                domain = next
            }
        }
    }
}
