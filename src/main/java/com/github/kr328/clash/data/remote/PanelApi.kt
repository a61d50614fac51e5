/*
 * Declares the Retrofit suspend endpoints for the user panel. Each endpoint returns an ApiResponse
 * parsed by NetworkModule's Gson and uses the base URL of the Retrofit that created the proxy.
 */
package com.github.kr328.clash.data.remote

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PanelApi {
    @GET("/api/v1/user/info")
    suspend fun getUserInfo(): ApiResponse<UserInfo>

    @GET("/api/v1/user/getStat")
    suspend fun getStat(): ApiResponse<List<Long>>

    @GET("/api/v1/user/getSubscribe")
    suspend fun getSubscribe(): ApiResponse<SubscribeInfo>

    @GET("/api/v1/user/notice/fetch")
    suspend fun getNotices(): ApiResponse<List<NoticeInfo>>

    @GET("/api/v1/clashso/getVersion")
    suspend fun getAppVersion(): ApiResponse<AppVersionData>

    @GET("/api/v1/clashso/config")
    suspend fun getAppConfig(): ApiResponse<AppConfig>

    @GET("/api/v1/user/checkLogin")
    suspend fun checkLogin(): ApiResponse<CheckLoginData>

    @POST("/api/v1/user/resetSecurity")
    suspend fun resetSubscribe(): ApiResponse<Any>

    /**
     * Unlike the other paths, this one has no leading slash, so Retrofit resolves it relative to
     * the base URL's path rather than from the host root.
     */
    @GET("api/v1/user/checkin")
    suspend fun checkIn(): ApiResponse<String>

    /**
     * The default is evaluated on each call, giving every request a distinct t query value.
     */
    @GET("/api/v1/user/invite/fetch")
    suspend fun getInviteCodes(@Query("t") timestamp: Long = System.currentTimeMillis()): ApiResponse<InviteFetchResponse>

    /**
     * A plain GET with no parameters is sent for this save endpoint.
     */
    @GET("/api/v1/user/invite/save")
    suspend fun generateInviteCode(): ApiResponse<String>
}
