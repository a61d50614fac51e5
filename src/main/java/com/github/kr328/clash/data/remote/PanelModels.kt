/*
 * Gson data shapes for the panel's JSON and two helpers for reading answers. Every endpoint wraps
 * its payload in ApiResponse. dataOrThrow turns a success into its data and anything else into an
 * Exception with the panel's message, while panelMessage reads the panel's message out of an HTTP
 * error body. Field names follow the JSON keys' snake_case.
 */
package com.github.kr328.clash.data.remote

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * code 0 means success. dataOrThrow also needs non-null data, so code 0 with null data still
 * throws, using the fallback text when message is null.
 */
data class ApiResponse<T>(val code: Int, val message: String?, val data: T?)

/** The data of a successful answer; otherwise the answer's message is thrown. */
fun <T> ApiResponse<T>.dataOrThrow(): T =
    if (code == 0 && data != null) data else throw Exception(message ?: "请求失败")

/** The panel's own "message" of an HTTP error body, else the exception's message. */
fun Throwable.panelMessage(): String = (this as? HttpException)?.response()?.errorBody()?.string()
    ?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("message").asString }.getOrNull() }
    ?: message ?: "请求失败"

/**
 * Any field may be null; the login screen stores all three as they come.
 */
data class LoginData(val token: String?, val auth_data: String?, val is_admin: Boolean?)

/**
 * balance and commission_balance are in hundredths, since the main screen divides them by 100
 * before storing; a null id or expiry is stored as 0.
 */
data class UserInfo(
    val id: Int?,
    val email: String?,
    val transfer_enable: Long?,
    val expired_at: Long?,
    val balance: Long?,
    val commission_balance: Long?,
    val plan_id: Int?,
    val uuid: String?
)

data class PlanInfo(val id: Int?, val name: String?)

/**
 * u, d and transfer_enable go to saveTrafficStat with null read as 0. A null plan_id makes
 * downloadSubscription throw after storing the plan name and URL.
 */
data class SubscribeInfo(
    val plan_id: Int?,
    val plan: PlanInfo?,
    val expired_at: Long?,
    val u: Long?,
    val d: Long?,
    val transfer_enable: Long?,
    val subscribe_url: String?
)

data class NoticeInfo(val id: Int?, val title: String?, val content: String?)

data class AppVersionData(val android_version: String?, val android_download_url: String?)

data class CheckLoginData(val is_login: Boolean?, val is_admin: Boolean?)

data class InviteCode(val code: String, val status: Int?)

data class InviteFetchResponse(val codes: List<InviteCode>?, val stat: List<Double>?)
