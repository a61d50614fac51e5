package com.github.kr328.clash.data.remote

/**
 * 应用配置数据类
 */
data class AppConfig(
    val site_name: String?,
    val site_url: String?,
    val invite_url: String?,
    val crisp_website_id: String?,
    val enable_check_in: Boolean?
)
