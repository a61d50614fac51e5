/*
 * Retrofit interfaces for the panel's shop and traffic endpoints. Each method suspends and returns
 * the panel's ApiResponse envelope, which callers open with dataOrThrow. Paths begin with a slash,
 * so Retrofit resolves them from the root of the base URL's host.
 */
package com.github.kr328.clash.data.api

import com.github.kr328.clash.data.model.CheckoutRequest
import com.github.kr328.clash.data.model.Order
import com.github.kr328.clash.data.model.OrderRequest
import com.github.kr328.clash.data.model.PaymentMethod
import com.github.kr328.clash.data.model.Plan
import com.github.kr328.clash.data.model.TrafficLog
import com.github.kr328.clash.data.remote.ApiResponse
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ShopApi {
    @GET("/api/v1/user/plan/fetch")
    suspend fun getPlans(): ApiResponse<List<Plan>>

    @POST("/api/v1/user/order/save")
    suspend fun saveOrder(@Body request: OrderRequest): ApiResponse<String>

    @GET("/api/v1/user/order/fetch")
    suspend fun getOrders(): ApiResponse<List<Order>>

    @GET("/api/v1/user/order/getPaymentMethod")
    suspend fun getPaymentMethods(): ApiResponse<List<PaymentMethod>>

    @POST("/api/v1/user/order/checkout")
    suspend fun checkout(@Body request: CheckoutRequest): ApiResponse<JsonElement>
}

interface TrafficApiService {
    @GET("/api/v1/user/stat/getTrafficLog")
    suspend fun getTrafficLog(): ApiResponse<List<TrafficLog>>
}

interface InviteApiService

interface SiteUrlApiService
