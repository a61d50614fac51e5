/*
 * Builds the shared HTTP stack for the panel API. A single OkHttp client runs, in order,
 * interceptors that set the User-Agent, add the Authorization header, hand off to
 * FailoverInterceptor, dump getStat bodies and log headers. A Gson instance with a custom
 * ApiResponse deserializer feeds the converter. A cached Retrofit is bound to whatever base URL
 * config.AppConfig reports when it is built. rebuildRetrofit and resetDomain swap that cache, and
 * only service getters that read it again pick up the new base URL.
 */
package com.github.kr328.clash.data.remote

import android.util.Log

import com.github.kr328.clash.data.api.InviteApiService
import com.github.kr328.clash.data.api.ShopApi
import com.github.kr328.clash.data.api.SiteUrlApiService
import com.github.kr328.clash.data.api.TrafficApiService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络层依赖组装模块
 */
object NetworkModule {
    /**
     * Read on every request, so a new value applies to all requests sent after the assignment.
     */
    var appVersion: String = "1.0.1"

    // User-Agent 拦截器
    private val userAgentInterceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .header("User-Agent", "YeGuai/$appVersion (Android)")
            .build()
        // header() replaces any User-Agent the caller already set instead of adding a second one.
        chain.proceed(request)
    }

    // 鉴权拦截器
    private val authInterceptor = Interceptor { chain ->
        val original = chain.request()
        // The provider is invoked on each request, so swapping authHeaderProvider after login
        // takes effect on the very next call.
        val builder = original.newBuilder()
        
        // 尝试从 Provider 获取 Token
        val authorization = authHeaderProvider()
        
        // A null result sends the request with no Authorization header, which is what calls made
        // before login rely on.
        if (authorization != null) {
            builder.header("Authorization", authorization)
        }
        
        chain.proceed(builder.build())
    }

    // 请求日志拦截器（不输出 Authorization 头）
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // Headers only: request and response bodies (passwords, tokens, subscription links) are
        // not logged, and the Authorization value is masked.
        level = HttpLoggingInterceptor.Level.HEADERS
        // The header is still listed in the log, with its value masked.
        redactHeader("Authorization")
    }

    // 自定义日志拦截器用于调试 getStat 响应
    private val debugInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Proceeds first, so the body inspected below is the response that came back through the
        // rest of the chain.
        val response = chain.proceed(request)

        val requestPath = request.url.encodedPath
        // A substring match on the encoded path, so any path containing /user/getStat is logged.
        if (requestPath.contains("/user/getStat")) {
            val responseBody = response.body
            // Buffers the whole body in memory before it is read; a null body skips this step and
            // logs an empty string.
            responseBody?.source()?.request(Long.MAX_VALUE)
            val buffer = responseBody?.source()?.buffer

            // Reads from a clone of the buffer, leaving the original bytes unread for the Gson
            // converter downstream.
            val responseBodyString = buffer?.clone()?.readString(Charsets.UTF_8) ?: ""

            Log.d("DEBUG_API", "═══════════════════════════════════════")
            Log.d("DEBUG_API", "🌐 getStat 原始响应:")
            Log.d("DEBUG_API", "   URL: ${request.url}")
            Log.d("DEBUG_API", "   Response Code: ${response.code}")
            Log.d("DEBUG_API", "   Response Body: $responseBodyString")
            Log.d("DEBUG_API", "═══════════════════════════════════════")
        }

        // The same response object is returned unchanged whether or not it was logged.
        response
    }

    // 【核心】在 OkHttp 中注册故障切换拦截器
    private val failoverInterceptor = FailoverInterceptor()

    // OkHttpClient 实例
    private val client: OkHttpClient by lazy {
        // Application interceptors run in the order they are added. The headers are therefore set
        // before the failover step, and the debug and logging interceptors see whatever request
        // FailoverInterceptor passes down the chain.
        OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor)  // 首先设置 User-Agent
            .addInterceptor(authInterceptor)       // 然后设置鉴权头
            .addInterceptor(failoverInterceptor) // 故障切换拦截器
            .addInterceptor(debugInterceptor) // 添加调试拦截器
            .addInterceptor(loggingInterceptor) // 添加请求日志拦截器
            .connectTimeout(30, TimeUnit.SECONDS)   // 连接超时 30s
            .readTimeout(30, TimeUnit.SECONDS)      // 读取超时 30s
            .writeTimeout(30, TimeUnit.SECONDS)     // 写入超时 30s
            .build()
    }

    // Gson 实例 (缓存以避免重复创建)
    private val gson: Gson by lazy {
        // The custom deserializer is registered for exactly the type ApiResponse<Any>.
        GsonBuilder()
            .registerTypeAdapter(
                TypeToken.getParameterized(ApiResponse::class.java, Any::class.java).type,
                ApiResponseDeserializer<Any>()
            )
            .create()
    }

    // 【动态 baseUrl Retrofit 实例】
    // 使用 Volatile 确保多线程可见性，双重检查锁定保证线程安全
    @Volatile
    private var retrofitCache: Retrofit? = null
    /**
     * Double-checked locking: the unlocked read serves every call after the first, and the lock
     * only guards creation.
     */
    private val retrofit: Retrofit
        get() {
            // 双重检查锁定模式：第一次检查（无锁，快速路径）
            retrofitCache?.let { return it }
            
            // 第二次检查（加锁，确保只创建一次）
            synchronized(this) {
                // Re-checked under the lock so that two threads racing on first access build only
                // one instance.
                retrofitCache?.let { return it }
                
                retrofitCache = createRetrofit()
                // Safe to assert non-null here because the assignment just above ran inside the
                // same lock.
                return retrofitCache!!
            }
        }
    // 【核心】“鉴权头”提供者。
    // 默认提供者返回 null，不阻碍未登录即可调用的接口。
    // 登录成功后，请更新它的实现来提供真实的 Token。

    var authHeaderProvider: () -> String? = {

        null

    }



    // 域名切换回调
    private var onDomainSwitched: ((String, String) -> Unit)? = null

    /**
     * Returns the stored callback, or null if none was set or it was cleared.
     */
    fun getOnDomainSwitched(): ((String, String) -> Unit)? {
        return onDomainSwitched
    }

    /**
     * Passing null clears the callback.
     */
    fun setOnDomainSwitched(callback: ((String, String) -> Unit)?) {
        onDomainSwitched = callback
    }

    /**
     * The base URL is read once here, so each Retrofit instance stays fixed to one domain.
     * Retrofit rejects a base URL that does not end in a slash.
     */
    private fun createRetrofit(): Retrofit {
        // 使用 AppConfig 中的动态 baseUrl
        return Retrofit.Builder()
            .baseUrl(com.github.kr328.clash.config.AppConfig.getCurrentBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /**
     * Lazy, so this proxy stays bound to the Retrofit that was cached at its first access, even
     * after a rebuild.
     */
    val siteUrlApi: SiteUrlApiService by lazy { retrofit.create(SiteUrlApiService::class.java) }
    /**
     * Creates a new proxy from the current cache on each call, so it follows rebuilds.
     */
    fun getAuthApi(): AuthApi = retrofit.create(AuthApi::class.java)
    /**
     * A getter rather than a stored value: each access creates a proxy from the current Retrofit.
     */
    val panelApi: PanelApi get() = retrofit.create(PanelApi::class.java)
    fun getShopApi(): ShopApi = retrofit.create(ShopApi::class.java)
    fun getInviteApi(): InviteApiService = retrofit.create(InviteApiService::class.java)
    /**
     * Like siteUrlApi, this proxy is fixed to the Retrofit that existed at its first access.
     */
    val trafficApi: TrafficApiService by lazy { retrofit.create(TrafficApiService::class.java) }
    
    /**
     * 重建 Retrofit 实例
     * 当需要切换到新的 baseUrl 时调用此方法
     */
    fun rebuildRetrofit() {
        // Uses the same monitor as the retrofit getter and replaces the cache unconditionally,
        // even when one already exists.
        synchronized(this) {
            retrofitCache = createRetrofit()
        }
    }

    /**
     * 重置到第一个域名
     */
    fun resetDomain() {
        // The domain must be reset first, because createRetrofit reads the current base URL while
        // it builds the new instance.
        com.github.kr328.clash.config.AppConfig.resetToFirstDomain()
        rebuildRetrofit()
    }

    // 专门的反序列化器来处理混合 API
    private class ApiResponseDeserializer<T> : JsonDeserializer<ApiResponse<T>> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): ApiResponse<T> {
            // A body that is not a JSON object, such as an array, makes Gson throw here.
            val jsonObject = json.asJsonObject

            // 检查是否存在 "data" 字段，这是数据接口的标志
            return if (jsonObject.has("data")) {
                val dataElement = jsonObject.get("data")

                // 获取泛型 T 的实际类型
                val dataType = (typeOfT as ParameterizedType).actualTypeArguments[0]

                // 手动反序列化 data 字段，使用 Gson 来处理
                val dataObject = try {
                    // A JSON null data field, or any failure while parsing data, yields null data
                    // instead of an error. For example, a data field of {"bad":1} for a List type
                    // becomes null.
                    if (dataElement.isJsonNull) null else {
                        // 直接反序列化，Gson 会处理 List<T> 的情况
                        context.deserialize<T>(dataElement, dataType)
                    }
                } catch (e: Exception) {
                    // 如果反序列化失败，返回 null
                    null
                }

                // 获取 code 和 message 字段
                val code = if (jsonObject.has("code")) jsonObject.get("code").asInt else 0
                // A JSON null message gives a null message.
                val message = if (jsonObject.has("message") && !jsonObject.get("message").isJsonNull) jsonObject.get("message").asString else null

                // When data is present the code defaults to 0. For example, {"data":null} gives
                // ApiResponse(0, null, null).
                ApiResponse<T>(code, message, dataObject)
            } else if (jsonObject.has("message")) {
                // 处理仅有 message 字段的操作类接口
                val code = if (jsonObject.has("code")) jsonObject.get("code").asInt else -1
                // In the message-only branch the code defaults to -1. For example,
                // {"message":"ok"} gives ApiResponse(-1, "ok", null).
                val message = jsonObject.get("message").asString
                ApiResponse<T>(code, message, null)
            } else {
                // 无法识别结构
                ApiResponse<T>(-1, "未知的响应格式", null)
            }
        }
    }
}
