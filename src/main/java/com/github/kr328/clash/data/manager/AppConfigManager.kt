/*
 * Holds one process-wide AppConfig in memory. init seeds it from the app_config preferences, and
 * fetchConfig refreshes it from the panel API at most every five minutes unless forced. A
 * successful fetch updates the preferences, the in-memory copy and the LiveData together. An
 * exception during the fetch falls back to the in-memory copy when one exists. The getters read
 * only the in-memory copy, so before init or a successful fetch they return empty strings.
 */
package com.github.kr328.clash.data.manager

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.github.kr328.clash.data.remote.AppConfig
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 应用配置管理器 - 单例
 * 
 * 职责：
 * 1. 从后端 API 获取应用配置
 * 2. 缓存配置到 SharedPreferences
 * 3. 提供配置读取方法
 */
object AppConfigManager {

    private var cachedConfig: AppConfig? = null
    private val _configLiveData = MutableLiveData<AppConfig>()
    private val configLiveData: LiveData<AppConfig> = _configLiveData
    
    /**
     * 初始化配置管理器
     * 从 SharedPreferences 加载缓存的配置
     */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
        // init always produces a non-null config even when the file is empty, with null strings
        // and check-in off, so fetchConfig can return it from cache if the stored timestamp is
        // recent.
        cachedConfig = AppConfig(
            site_name = prefs.getString("site_name", null),
            site_url = prefs.getString("site_url", null),
            invite_url = prefs.getString("invite_url", null),
            crisp_website_id = prefs.getString("crisp_website_id", null),
            enable_check_in = prefs.getBoolean("enable_check_in", false)
        )
        // postValue may be called from any thread; observers receive the value later on the main
        // thread.
        _configLiveData.postValue(cachedConfig)
    }
    
    /**
     * 从网络获取最新配置
     * @param context Context
     * @param forceRefresh 是否强制刷新（忽略缓存时间）
     * @return Result<AppConfig>
     */
    suspend fun fetchConfig(context: Context, forceRefresh: Boolean = false): Result<AppConfig> = 
        withContext(Dispatchers.IO) {
            try {
                // 检查缓存时间
                val prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
                val lastUpdate = prefs.getLong("last_update_time", 0)
                val now = System.currentTimeMillis()
                // Example: a fetch at minute 4 after the last update returns the cache, while one
                // at minute 6 or with forceRefresh goes to the network. A missing timestamp reads
                // as 0, so the elapsed time is always past the limit.
                val cacheDuration = 5 * 60 * 1000L // 5分钟缓存
                
                // 如果不是强制刷新、且缓存未过期，直接返回缓存
                if (!forceRefresh && cachedConfig != null && 
                    (now - lastUpdate) < cacheDuration) {
                    return@withContext Result.success(cachedConfig!!)
                }
                
                // 从网络获取最新配置
                val response = NetworkModule.panelApi.getAppConfig()
                
                // Only code 0 with data counts as success. Any other response returns a failure
                // without the cache fallback that thrown exceptions get.
                if (response.code == 0 && response.data != null) {
                    val config = response.data
                    
                    // 保存到 SharedPreferences
                    prefs.edit().apply {
                        // These defaults go only to preferences, while the in-memory config keeps
                        // the server's nulls. After a restart, init reads the defaults instead.
                        putString("site_name", config.site_name ?: "AE Box")
                        putString("site_url", config.site_url ?: "")
                        putString("invite_url", config.invite_url ?: "")
                        putString("crisp_website_id", config.crisp_website_id ?: "")
                        putBoolean("enable_check_in", config.enable_check_in ?: true)
                        putLong("last_update_time", now)
                        apply()
                    }
                    
                    // 更新缓存
                    cachedConfig = config
                    _configLiveData.postValue(config)
                    
                    Result.success(config)
                } else {
                    Result.failure(Exception(response.message ?: "获取配置失败"))
                }
            } catch (e: Exception) {
                Log.e("AppConfigManager", "获取配置失败", e)
                // 网络失败时返回缓存
                if (cachedConfig != null) {
                    // Failure is reported only when there is no in-memory config to fall back on.
                    Result.success(cachedConfig!!)
                } else {
                    Result.failure(e)
                }
            }
        }
    
    /**
     * 获取站点名称
     */
    fun getSiteName(): String {
        return "xxyun"  // 硬编码站点名称
    }
    
    /**
     * 获取官网链接
     */
    fun getSiteUrl(): String {
        return cachedConfig?.site_url ?: ""
    }
    
    /**
     * 获取邀请页面链接
     */
    fun getInviteUrl(): String {
        return cachedConfig?.invite_url ?: ""
    }
    
    /**
     * 获取 Crisp 客服ID
     */
    fun getCrispWebsiteId(): String {
        return cachedConfig?.crisp_website_id ?: ""
    }
    
    /**
     * 获取是否开启签到
     */
    fun isCheckInEnabled(): Boolean {
        return true
    }
}
