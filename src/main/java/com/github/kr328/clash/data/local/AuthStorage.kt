/*
 * Keeps login credentials, account profile and traffic counters in a private SharedPreferences
 * file, with every property reading or writing its key directly so nothing is held in memory
 * between calls. Property setters go through the edit extension, which applies changes
 * asynchronously, while clear commits synchronously. saveLoginInfo, saveUserInfo and
 * saveTrafficStat group related writes. isLoggedIn needs both token and authData, and the traffic
 * helpers derive used and remaining amounts from the three stored counters.
 */
package com.github.kr328.clash.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit

/**
 * 认证信息本地持久化存储
 * 使用 SharedPreferences 保存登录凭证和用户信息
 */
class AuthStorage(context: Context) {
    
    private val sp: SharedPreferences = context.getSharedPreferences("clashso_auth", Context.MODE_PRIVATE)
    
    // ========== 登录凭证 ==========
    
    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit { putString("token", value) }
    
    var authData: String?
        get() = sp.getString("auth_data", null)
        set(value) = sp.edit { putString("auth_data", value) }
    
    fun setAdmin(value: Boolean) = sp.edit { putBoolean("is_admin", value) }
    
    // ========== 用户信息 ==========
    
    var userId: Int
        get() = sp.getInt("user_id", 0)
        set(value) = sp.edit { putInt("user_id", value) }
    
    var userEmail: String?
        get() = sp.getString("user_email", null)
        set(value) = sp.edit { putString("user_email", value) }
    
    /**
     * SharedPreferences has no double type, so balance is stored as a string and parsed back; a
     * missing or unparsable entry reads as 0.0 rather than failing.
     */
    var balance: Double
        get() = sp.getString("balance", "0.0")?.toDoubleOrNull() ?: 0.0
        set(value) = sp.edit { putString("balance", value.toString()) }
    
    fun setCommissionBalance(value: Double) = sp.edit { putString("commission_balance", value.toString()) }
    
    /**
     * Reads 0 when no expiry has been saved.
     */
    var expiredAt: Long
        get() = sp.getLong("expired_at", 0)
        set(value) = sp.edit { putLong("expired_at", value) }
    
    fun setUuid(value: String?) = sp.edit { putString("uuid", value) }
    
    // ========== 流量信息 ==========
    
    var uploadTraffic: Long
        get() = sp.getLong("upload_traffic", 0)
        set(value) = sp.edit { putLong("upload_traffic", value) }
    
    var downloadTraffic: Long
        get() = sp.getLong("download_traffic", 0)
        set(value) = sp.edit { putLong("download_traffic", value) }
    
    var totalTraffic: Long
        get() = sp.getLong("total_traffic", 0)
        set(value) = sp.edit { putLong("total_traffic", value) }
    
    // ========== 其他 ==========
    
    var needRefresh: Boolean
        get() = sp.getBoolean("need_refresh", false)
        set(value) = sp.edit { putBoolean("need_refresh", value) }
    
    var subscribeUrl: String?
        get() = sp.getString("subscribe_url", null)
        set(value) = sp.edit { putString("subscribe_url", value) }
    
    var planName: String?
        get() = sp.getString("plan_name", null)
        set(value) = sp.edit { putString("plan_name", value) }
    
    var rememberLogin: Boolean
        get() = sp.getBoolean("remember_login", false)
        set(value) = sp.edit { putBoolean("remember_login", value) }
    
    fun setSiteName(value: String?) = sp.edit { putString("site_name", value) }
    
    // ========== 清除数据 ==========
    
    /**
     * 清除所有认证信息
     */
    fun clear() {
        Log.d("AuthStorage", "🗑️ 清除前的数据: token=${if (token.isNullOrEmpty()) token else "***"}, email=$userEmail, userId=$userId")
        Log.d("AuthStorage", "🗑️ 清除前SharedPreferences所有数据: ${sp.all.keys}")
        // commit blocks until the file is written, so the logs and isLoggedIn check after it see
        // the emptied state; every key is removed, including rememberLogin and the traffic
        // counters.
        sp.edit().clear().commit()  // 使用 commit() 确保同步写入
        Log.d("AuthStorage", "🗑️ 清除后的数据: token=${if (token.isNullOrEmpty()) token else "***"}, email=$userEmail, userId=$userId")
        Log.d("AuthStorage", "🗑️ 清除后SharedPreferences所有数据: ${sp.all.keys}")
        Log.d("AuthStorage", "🗑️ isLoggedIn=${isLoggedIn()}")
    }
    
    /**
     * 清除所有认证信息
     */
    fun clearAuthData() {
        clear()
    }
    
    /**
     * 检查是否已登录
     */
    fun isLoggedIn(): Boolean {
        // Both values must be non-empty, so a token saved without authData still counts as logged
        // out.
        return !token.isNullOrEmpty() && !authData.isNullOrEmpty()
    }
    
    /**
     * 保存登录信息
     */
    fun saveLoginInfo(
        token: String?,
        authData: String?,
        isAdmin: Boolean?
    ) {
        this.token = token
        this.authData = authData
        // A null admin flag is stored as false, not left unchanged.
        setAdmin(isAdmin ?: false)
    }
    
    /**
     * 保存用户信息
     */
    fun saveUserInfo(
        userId: Int,
        email: String?,
        balance: Double?,
        commissionBalance: Double?,
        expiredAt: Long?,
        uuid: String?
    ) {
        // userId and email are always overwritten, even with a null email, while the nullable
        // fields after them keep their previously stored value when null is passed.
        this.userId = userId
        this.userEmail = email
        if (balance != null) this.balance = balance
        if (commissionBalance != null) setCommissionBalance(commissionBalance)
        if (expiredAt != null) this.expiredAt = expiredAt
        if (uuid != null) setUuid(uuid)
    }
    
    /**
     * 保存流量信息
     */
    fun saveTrafficStat(upload: Long, download: Long, total: Long) {
        this.uploadTraffic = upload
        this.downloadTraffic = download
        this.totalTraffic = total
    }
    
    /**
     * 获取已用流量
     */
    fun getUsedTraffic(): Long = uploadTraffic + downloadTraffic
    
    /**
     * 获取剩余流量
     */
    fun getRemainingTraffic(): Long {
        val used = getUsedTraffic()
        // Remaining traffic is clamped at zero: with total 100, upload 30 and download 90, used is
        // 120, so this returns 0 instead of -20.
        return if (totalTraffic > used) totalTraffic - used else 0
    }
}
