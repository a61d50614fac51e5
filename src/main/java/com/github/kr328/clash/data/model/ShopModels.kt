/*
 * Request and response shapes for the shop and traffic endpoints, with field names that follow the
 * panel's JSON keys. Prices and totals are in hundredths, and the screens divide by 100 for
 * display.
 */
package com.github.kr328.clash.data.model

/**
 * method carries the id of the chosen PaymentMethod.
 */
data class CheckoutRequest(val trade_no: String, val method: Int)

data class PaymentResultDto(
    val type: String? = null,
    val status: Int? = null,
    val message: String? = null,
    val paymentUrl: String? = null,
    val qrcode: String? = null
)

data class Plan(val id: Int, val name: String?, val month_price: Long?)

data class OrderRequest(val plan_id: Int, val period: String)

data class Order(val trade_no: String, val plan: Plan?, val total_amount: Long?, val status: Int?)

data class PaymentMethod(val id: Int, val name: String)

/**
 * record_at is in seconds, and u and d are passed to formatBytes for display.
 */
data class TrafficLog(val record_at: Long, val u: Long, val d: Long)
