/*
 * Calls the panel check-in endpoint and reports the outcome in an alert. Server rejections, HTTP
 * errors and other exceptions each produce a failure alert with the most specific text available,
 * while cancellation is rethrown without an alert.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.data.remote.NetworkModule
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.dialog.CustomAlertDialog
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * 执行签到
 */
internal suspend fun MainActivity.performCheckIn() {
    try {
        Log.d("MainActivity", "🔄 开始签到...")
        val response = NetworkModule.panelApi.checkIn()
        Log.d("MainActivity", "📥 签到响应: code=${response.code}, message=${response.message}, data=${response.data}")

        // Success needs both code 0 and non-null data, so code 0 with null data goes to the
        // failure branch.
        if (response.code == 0 && response.data != null) {
            val message = when {
                // Data "TRUE" shows the server message or the default text, while any other data,
                // such as "+10MB", is shown as the message itself.
                response.data == "true" || response.data.equals("true", ignoreCase = true) -> {
                    response.message ?: "签到成功"
                }
                else -> {
                    response.data
                }
            }
            CustomAlertDialog.showAlert(
                this,
                getString(R.string.check_in_success),
                message
            )
        } else {
            // The text is taken from message, then data, then a fixed default.
            val errorMessage = response.message ?: response.data ?: "签到失败"
            Log.w("MainActivity", "⚠️ 签到失败: $errorMessage")
            CustomAlertDialog.showAlert(
                this,
                getString(R.string.check_in),
                errorMessage
            )
        }
    } catch (e: HttpException) {
        Log.e("MainActivity", "❌ HTTP错误: code=${e.code()}, message=${e.message()}")
        val errorMessage = try {
            val errorBody = e.response()?.errorBody()?.string()
            Log.e("MainActivity", "❌ 错误响应体: $errorBody")
            // Uses the body's "message" field when the body parses as a JSON object, and otherwise
            // the raw body text.
            try {
                JsonParser.parseString(errorBody).asJsonObject.get("message")?.asString ?: errorBody
            } catch (jsonError: Exception) {
                errorBody
            }
        } catch (bodyError: Exception) {
            "签到失败: ${e.message()}"
        }
        // Falls back to the default text when no body text was available.
        CustomAlertDialog.showAlert(
            this,
            getString(R.string.check_in),
            errorMessage ?: "签到失败"
        )
    } catch (e: CancellationException) {
        // The screen closed during the request: stop quietly, with no dialog.
        throw e
    } catch (e: Exception) {
        Log.e("MainActivity", "❌ 签到异常: ${e.message}", e)
        CustomAlertDialog.showAlert(
            this,
            getString(R.string.check_in),
            "签到失败: ${e.message}"
        )
    }
}
