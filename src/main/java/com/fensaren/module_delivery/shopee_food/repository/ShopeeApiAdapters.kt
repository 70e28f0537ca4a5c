/*
 * Wraps each ShopeeApi call so callers can pass a plain read-only map whose values may be null.
 * Every wrapper turns that map into a fresh mutable map without the null entries before passing it
 * on. The wrappers share one conversion, body(), and differ only in the response model they return
 * and in whether an order id comes before the map.
 */
package com.fensaren.module_delivery.shopee_food.repository

import app.shopee.api.ShopeeApi
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel
import com.fensaren.module_delivery.shopee_food.order.model.ShopeeFoodOrderListPushModel

// ShopeeApi's calls with the request maps the repository builds (read-only maps, entries without
// a value left out).

private fun Map<String, Any?>.body(): MutableMap<String, Any> =
    filterValues { it != null }.mapValues { it.value!! }.toMutableMap()

/**
 * For example, params of mapOf("remark" to "x", "reason" to null) reach the call as a mutable
 * {remark=x}, and an all-null or empty map becomes an empty one.
 */
internal suspend fun ShopeeApi.receiveOrder(orderId: String, params: Map<String, Any?>): ShopeeBaseModel<Any> =
    receiveOrder(orderId, params.body())

internal suspend fun ShopeeApi.confirmOrder(orderId: String, params: Map<String, Any?>): ShopeeBaseModel<Any> =
    confirmOrder(orderId, params.body())

internal suspend fun ShopeeApi.cancelOrder(orderId: String, params: Map<String, Any?>): ShopeeBaseModel<Any> =
    cancelOrder(orderId, params.body())

internal suspend fun ShopeeApi.verifyOtp(params: Map<String, Any?>): ShopeeBaseModel<ShopeeValidateModel> =
    verifyOtp(params.body())

internal suspend fun ShopeeApi.loginOtp(params: Map<String, Any?>): ShopeeBaseModel<LoginUserNonceModel> =
    loginOtp(params.body())

internal suspend fun ShopeeApi.sendOtp(params: Map<String, Any?>): ShopeeBaseModel<ShopeePhoneModel> =
    sendOtp(params.body())

internal suspend fun ShopeeApi.getOtpSettings(params: Map<String, Any?>): ShopeeBaseModel<ShopeePhoneModel> =
    getOtpSettings(params.body())

internal suspend fun ShopeeApi.openStore(params: Map<String, Any?>): BaseModel<Any> = openStore(params.body())

internal suspend fun ShopeeApi.pauseStoreOpening(params: Map<String, Any?>): BaseModel<Any> =
    pauseStoreOpening(params.body())

/**
 * Same conversion as the others; the result already has the declared map type.
 */
internal suspend fun ShopeeApi.pushOrderList(params: Map<String, Any?>): BaseModel<ShopeeFoodOrderListPushModel> =
    pushOrderList(params.body() as Map<String, Any>)
