/*
 * Submits a checkout for an order through the repository's api and turns the loosely typed
 * response data into a PaymentResultDto. The data is a JSON element whose shape picks the result:
 * a boolean or a JSON null is a balance payment, a string is a redirect URL, and an object is
 * parsed field by field. Every failure reaches the caller as a RuntimeException carrying a
 * user-facing message.
 */
package com.github.kr328.clash.data.repository

import android.util.Log

import com.github.kr328.clash.data.model.CheckoutRequest
import com.github.kr328.clash.data.model.PaymentResultDto
import com.google.gson.Gson

import retrofit2.HttpException

/**
 * 提交支付请求
 *
 * 支付返回数据可能是布尔值（余额支付）、字符串URL、JSON对象或 null。
 */
suspend fun ShopRepository.checkout(
    tradeNo: String,
    methodId: Int
): PaymentResultDto {
    Log.d("DEBUG_ORDER", "Repository开始提交支付 - tradeNo=$tradeNo, methodId=$methodId")
    
    return try {
        val request = CheckoutRequest(
            trade_no = tradeNo,
            method = methodId
        )
        val response = api.checkout(request)
        Log.d("DEBUG_ORDER", "支付API响应 - code=${response.code}, data=${response.data}")
        
        // Success needs both code 0 and non-null data; otherwise the server message, or a default
        // text, becomes the exception message.
        if (response.code == 0 && response.data != null) {
            val data = response.data
            Log.d("DEBUG_ORDER", "支付返回数据: $data")
            Log.d("DEBUG_ORDER", "数据类型: isJsonPrimitive=${data.isJsonPrimitive}, isJsonObject=${data.isJsonObject}, isJsonNull=${data.isJsonNull}, isJsonArray=${data.isJsonArray}")
            
            // 根据返回数据类型处理
            when {
                // 情况1: 返回布尔值 true/false (余额支付)
                data.isJsonPrimitive && data.asJsonPrimitive.isBoolean -> {
                    // For example, false yields type "balance", status 0 and the
                    // insufficient-balance message.
                    val isSuccess = data.asBoolean
                    Log.d("DEBUG_ORDER", "支付返回布尔值: $isSuccess （余额支付）")
                    PaymentResultDto(
                        type = "balance",  // 特殊标识
                        status = if (isSuccess) 1 else 0,
                        message = if (isSuccess) "支付成功" else "余额不足"
                    )
                }
                
                // 情况2: 返回字符串URL
                data.isJsonPrimitive && data.asJsonPrimitive.isString -> {
                    // The same string fills both paymentUrl and qrcode, so callers may use either
                    // field.
                    val stringValue = data.asString
                    Log.d("DEBUG_ORDER", "支付返回字符串URL: $stringValue")
                    PaymentResultDto(
                        type = "redirect",
                        paymentUrl = stringValue,
                        qrcode = stringValue
                    )
                }
                
                // 情况3: 返回JSON对象
                data.isJsonObject -> {
                    Log.d("DEBUG_ORDER", "支付返回JSON对象: $data")
                    // Gson fills PaymentResultDto by matching the object's field names, so fields
                    // with other names are not copied.
                    val result = Gson().fromJson(data, PaymentResultDto::class.java)
                    Log.d("DEBUG_ORDER", "支付结果解析 - type='${result.type}', status=${result.status}, message='${result.message}', paymentUrl=${result.paymentUrl}")
                    result
                }

                // 情况4: 返回 null（可能是余额支付已完成）
                data.isJsonNull -> {
                    Log.w("DEBUG_ORDER", "支付返回null，可能是余额支付已完成")
                    // A JSON null is a non-null JsonNull element, so it passes the check above and
                    // is treated as a completed balance payment with status 1.
                    PaymentResultDto(type = "balance", status = 1, message = null)
                }
                
                // 未知格式
                else -> {
                    Log.e("ShopRepository", "未知的支付返回格式: $data")
                    Log.e("ShopRepository", "数据类型详情: ${data.javaClass.name}")
                    // JSON arrays, the only other element type, end here.
                    throw RuntimeException("未知的支付返回格式: $data")
                }
            }
        } else {
            Log.e("ShopRepository", "提交支付失败 code=${response.code}: ${response.message}")
            val errorMsg = response.message ?: "支付失败"
            throw RuntimeException(errorMsg)
        }
    } catch (e: HttpException) {
        // The error body is only logged; the thrown message keeps just the HTTP status code, for
        // example 500.
        val errorBody = e.response()?.errorBody()?.string()
        Log.e("ShopRepository", "提交支付HTTP错误 ${e.code()}: $errorBody", e)
        throw RuntimeException("支付请求失败(${e.code()})")
    } catch (e: Exception) {
        // The RuntimeExceptions thrown above pass through unchanged here; only other exception
        // types get wrapped with the generic payment-failed prefix.
        if (e is RuntimeException) throw e
        Log.e("ShopRepository", "提交支付异常: ${e.message}", e)
        throw RuntimeException("支付失败: ${e.message}")
    }
}
