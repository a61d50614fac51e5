/*
 * Keeps a list of API base URLs in memory, with an index that picks the one in use, and mirrors
 * both into the remote_config shared preferences. init must run first to supply a Context; until
 * then every cache read returns nothing and every cache write is skipped. getApiDomains fetches
 * the list from a primary endpoint and then a backup one, falls back to the cached list, and
 * resets the index to 0 whenever it replaces the list. Callers read the active URL with
 * getCurrentApiDomainSync. They can step through the list with switchToNextDomain or go back to
 * the start with resetToFirstDomain.
 */
package com.github.kr328.clash.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 远程配置管理器
 * 负责从远程获取API域名列表，并在当前域名失效时切换
 */
object RemoteConfigManager {
    
    /**
     * Holds the application context, so no Activity is retained. It stays null until init is
     * called, and while it is null getPrefs returns null.
     */
    private var context: Context? = null
    
    // 配置地址
    private val PRIMARY_CONFIG_URL get() = System.getProperty("remote.config.primary") ?: "https://config-primary.example/config.json"
    /**
     * Like the primary address above, this is a getter: the system property is read again on every
     * access, and the built-in address is used when the property is not set.
     */
    private val BACKUP_CONFIG_URL get() = System.getProperty("remote.config.backup") ?: "https://config-backup.example/config.json"
    
    // 当前使用的域名列表
    @Volatile
    private var currentDomains: List<String> = emptyList()
    
    // 当前使用的域名索引
    @Volatile
    private var currentDomainIndex = 0
    
    private val gson = Gson()
    
    /**
     * The client is built on first use. Connect and read each time out after 10 seconds, which
     * bounds how long a dead primary endpoint delays the backup attempt.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }
    
    /**
     * 初始化远程配置管理器
     * @param context Application Context
     */
    fun init(context: Context) {
        this.context = context.applicationContext
        
        // 从缓存加载数据
        currentDomains = getCachedUrls()
        
        // With an empty cache the list stays empty, so getCurrentApiDomainSync throws until
        // getApiDomains succeeds.
        if (currentDomains.isEmpty()) {
            Log.w("RemoteConfig", "⚠️ 没有缓存的域名配置,需要从远程获取")
            currentDomainIndex = 0
        } else {
            // 每次启动应用时从第一个地址开始
            currentDomainIndex = 0
            // The index is only persisted when a cached list exists.
            saveDomainIndex() // 立即保存到缓存
            Log.d("RemoteConfig", "🔄 启动时重置为第一个域名: ${currentDomains.firstOrNull()}")
        }
    }
    
    /**
     * 获取当前使用的API域名（带完整协议）
     * @return 带协议的域名，如 "https://api.example.com"
     */
    fun getCurrentApiDomainSync(): String {
        // 如果还没有初始化，抛出异常
        if (currentDomains.isEmpty()) {
            throw IllegalStateException("API域名未初始化,请先调用 getApiDomains() 获取远程配置")
        }
        
        // 确保索引有效
        return currentDomains.getOrElse(currentDomainIndex) {
            // This handles an index past the end. With two domains and index 2, the index is set
            // back to 0 and the first domain is returned.
            currentDomainIndex = 0
            currentDomains[0]
        }
    }
    
    /**
     * 获取所有API域名列表
     * @return 域名列表
     */
    suspend fun getApiDomains(): List<String> = withContext(Dispatchers.IO) {
        try {
            // 尝试从远程获取配置
            val remoteUrls = fetchRemoteConfig()
            
            // 更新当前域名列表
            currentDomains = remoteUrls
            // A new list always starts from its first entry, because an old index may point past
            // the end of it or at a different domain.
            currentDomainIndex = 0
            
            // 保存到缓存
            saveCachedUrls(remoteUrls)
            
            Log.d("RemoteConfig", "✅ 远程配置获取成功，共 ${remoteUrls.size} 个域名")
            return@withContext remoteUrls
            
        } catch (e: Exception) {
            Log.e("RemoteConfig", "❌ 远程配置获取失败: ${e.message}", e)
            
            // 如果有缓存，使用缓存
            val cachedUrls = getCachedUrls()
            // Cache reads go through getPrefs, so this fallback can only find anything after init
            // has been called.
            if (cachedUrls.isNotEmpty()) {
                currentDomains = cachedUrls
                currentDomainIndex = 0
                Log.d("RemoteConfig", "✅ 使用缓存的域名列表，共 ${cachedUrls.size} 个域名")
                return@withContext cachedUrls
            }
            
            // 如果连缓存都没有，抛出异常
            throw Exception("无法获取API域名配置，请检查网络连接或远程配置地址")
        }
    }
    
    /**
     * 切换到下一个域名
     * @return 是否成功切换到下一个域名
     */
    fun switchToNextDomain(): Boolean {
        // The index only moves forward. With 3 domains it goes 0, 1, 2, and then stays at 2 and
        // returns false. An empty list gives 0 < -1, which also returns false.
        if (currentDomainIndex < currentDomains.size - 1) {
            currentDomainIndex++
            saveDomainIndex()
            Log.d("RemoteConfig", "🔄 切换到下一个域名 (索引: $currentDomainIndex/${currentDomains.size - 1})")
            return true
        }
        
        Log.w("RemoteConfig", "⚠️ 已经是最后一个域名,无法切换")
        return false
    }
    
    /**
     * 重置到第一个域名
     */
    fun resetToFirstDomain() {
        // Only the index changes; the list itself is left as it is.
        currentDomainIndex = 0
        saveDomainIndex()
        Log.d("RemoteConfig", "🔄 已重置到第一个域名")
    }
    
    /**
     * 获取所有域名列表
     */
    fun getAllDomains(): List<String> {
        // toList hands back a copy, so callers cannot change the list held here.
        return currentDomains.toList()
    }
    
    /**
     * 获取当前域名索引
     */
    fun getCurrentDomainIndex(): Int {
        return currentDomainIndex
    }
    
    /**
     * 从远程获取配置
     */
    private fun fetchRemoteConfig(): List<String> {
        // 首先尝试主配置地址
        try {
            // Any failure on the primary endpoint drops through to the backup below: an exception,
            // a non-success status, a blank body or an empty url list.
            Log.d("RemoteConfig", "📡 尝试从主配置地址获取: $PRIMARY_CONFIG_URL")
            val request = Request.Builder()
                .url(PRIMARY_CONFIG_URL)
                .get()
                .build()
            
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val json = response.body?.string()
                if (!json.isNullOrBlank()) {
                    val config = gson.fromJson(json, RemoteConfigData::class.java)
                    if (!config.urls.isNullOrEmpty()) {
                        Log.d("RemoteConfig", "✅ 主配置地址获取成功")
                        return config.urls
                    }
                }
            }
            response.close()
            Log.w("RemoteConfig", "⚠️ 主配置地址返回失败: ${response.code}")
        } catch (e: Exception) {
            Log.w("RemoteConfig", "⚠️ 主配置地址访问失败: ${e.message}")
        }
        
        // 如果主配置地址失败，尝试灾备地址
        Log.d("RemoteConfig", "📡 切换到灾备配置地址: $BACKUP_CONFIG_URL")
        val request = Request.Builder()
            .url(BACKUP_CONFIG_URL)
            .get()
            .build()
        
        val response = okHttpClient.newCall(request).execute()
        // Failures from the backup endpoint are not caught here. They propagate to getApiDomains,
        // which then falls back to the cache.
        if (!response.isSuccessful) {
            response.close()
            throw Exception("灾备地址也失败，HTTP错误: ${response.code}")
        }
        
        val json = response.body?.string() ?: throw Exception("响应体为空")
        Log.d("RemoteConfig", "远程配置原始数据: $json")
        
        val config = gson.fromJson(json, RemoteConfigData::class.java)
        
        // 验证配置
        if (config.urls.isEmpty()) {
            throw Exception("配置中的url列表为空")
        }
        
        // 验证URL格式
        val validUrls = config.urls.filter { url ->
            url.startsWith("http://") || url.startsWith("https://")
        }
        
        if (validUrls.isEmpty()) {
            throw Exception("配置中没有有效的URL")
        }
        
        return validUrls
    }
    
    /**
     * 保存域名列表到缓存
     */
    private fun saveCachedUrls(urls: List<String>) {
        // Skipped without error when init has not run, because getPrefs then returns null. The
        // list is stored as a JSON array together with a last_update timestamp, and apply writes
        // it asynchronously.
        getPrefs()?.edit()?.apply {
            putString("cached_urls", gson.toJson(urls))
            putLong("last_update", System.currentTimeMillis())
            apply()
        }
    }
    
    /**
     * 从缓存获取域名列表
     */
    private fun getCachedUrls(): List<String> {
        // Returns an empty list when there is no context, no saved value, or stored JSON that
        // cannot be parsed as a string array.
        val json = getPrefs()?.getString("cached_urls", null) ?: return emptyList()
        return try {
            // 解析为字符串数组
            gson.fromJson(json, Array<String>::class.java).toList()
        } catch (e: Exception) {
            Log.e("RemoteConfig", "解析缓存配置失败", e)
            emptyList()
        }
    }
    
    /**
     * 保存当前域名索引
     */
    private fun saveDomainIndex() {
        // Stores the in-memory index under current_domain_index, written asynchronously by apply;
        // it is skipped when there is no context.
        getPrefs()?.edit()?.apply {
            putInt("current_domain_index", currentDomainIndex)
            apply()
        }
    }
    
    /**
     * 获取 SharedPreferences
     */
    private fun getPrefs(): SharedPreferences? {
        // Each call looks up the preferences file by name again, and MODE_PRIVATE limits it to
        // this app.
        return context?.getSharedPreferences("remote_config", Context.MODE_PRIVATE)
    }
}
