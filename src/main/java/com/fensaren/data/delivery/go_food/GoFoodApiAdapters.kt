package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel
import com.fensaren.data.delivery.go_food.model.MerchantConfigModel
import com.fensaren.data.delivery.go_food.model.OpenCloseModel
import com.fensaren.data.delivery.go_food.model.OpenStatusModel
import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.PreparedModel
import com.fensaren.data.delivery.go_food.model.RejectModel
import com.fensaren.data.delivery.go_food.model.RejectRequestModel
import com.fensaren.data.delivery.go_food.model.UserConfigModel
import com.fensaren.module_common.request.base.BaseModel
import okhttp3.ResponseBody

// GoFoodApi's calls under the names the repository and its request helpers use. The GoFood calls
// on the merchant's restaurant take the restaurant uuid the merchant config stored.

internal fun GoFoodRepository.getGoFoodApi(): GoFoodApi = goFoodApi

internal suspend fun GoFoodApi.userConfig(): UserConfigModel = getUserConfig()

internal suspend fun GoFoodApi.merchantConfig(): MerchantConfigModel = getMerchantConfig()

/** Sends the login OTP to the phone number in [params]. */
internal suspend fun GoFoodApi.sendValidate(params: Map<String, Any?>): GoFoodBaseModel<GoFoodValidateModel> =
    requestLogin(params)

internal suspend fun GoFoodApi.sendValidateCode(params: Map<String, Any?>): GoFoodBaseModel<GoFoodValidateModel> =
    requestLogin(params)

internal suspend fun GoFoodApi.openStatus(): OpenStatusModel = getOpenStatus(GoFoodCache.getUuid())

internal suspend fun GoFoodApi.closeOrOpenShop(params: Map<String, Any>): OpenCloseModel =
    updateOpenClose(GoFoodCache.getUuid(), params)

/** Ends the GoFood session (the token is revoked). */
internal suspend fun GoFoodApi.logout(): ResponseBody = deleteToken()

internal suspend fun GoFoodApi.querySyncOrderList(params: Map<String, Any>): BaseModel<OrderListPushModel> =
    queryOrderList(params)

/** Marks the order's food prepared: for a delivery order the courier is told, else the order waits for pick-up. */
internal suspend fun GoFoodApi.readyOrder(orderId: String, isDelivery: Boolean, params: Map<String, Any>): PreparedModel =
    if (isDelivery) markFoodPrepared(orderId, params) else orderAction(orderId, params)

internal suspend fun GoFoodApi.readyOrderForDelivery(orderId: String, params: Map<String, Any>): PreparedModel =
    markFoodPrepared(orderId, params)

internal suspend fun GoFoodApi.readyOrderForShop(orderId: String, params: Map<String, Any>): PreparedModel =
    orderAction(orderId, params)

internal suspend fun GoFoodApi.rejectOrder(orderId: String, params: RejectRequestModel): RejectModel =
    cancelOrder(orderId, params)

/** The courier's tracking of the orders in [params] ("orderNumbers"). */
internal suspend fun GoFoodApi.driverTime(params: Map<String, Any>): ResponseBody = trackBooking(params)

internal suspend fun GoFoodApi.pushDriverTime(params: Map<String, Any>): BaseModel<Any> = updateDriverArrival(params)

internal suspend fun GoFoodApi.orderDetail(orderId: String): ResponseBody = getOrder(orderId)

internal suspend fun GoFoodApi.orderList(url: String): ResponseBody = getByUrl(url)

/** Pushes a raw GoFood order list page to the backend, which answers with the orders it needs. */
internal suspend fun GoFoodApi.orderListDetail(shopId: String, originData: String): BaseModel<OrderListPushModel> =
    pushOrderList(mapOf("shop_id" to shopId, "origin_data" to originData))

internal suspend fun acceptOrderBlock(repo: GoFoodRepository, orderId: String): RejectModel =
    repo.goFoodApi.acceptOrder(orderId)

internal suspend fun rejectOrderBlock(repo: GoFoodRepository, orderId: String, params: RejectRequestModel): RejectModel =
    repo.goFoodApi.cancelOrder(orderId, params)

/** The GoFood orders the backend asks an update for. */
suspend fun GoFoodApi.getNewOrderIds(params: Map<String, Any>): BaseModel<OrderListPushModel> = queryOrderList(params)
