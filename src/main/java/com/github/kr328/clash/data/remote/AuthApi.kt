/*
 * Login form posted as email and password fields; the answer's data carries the token, auth data
 * and admin flag stored after login.
 */
package com.github.kr328.clash.data.remote

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthApi {
    @FormUrlEncoded
    @POST("/api/v1/passport/auth/login")
    suspend fun login(@Field("email") email: String, @Field("password") password: String): ApiResponse<LoginData>
}
