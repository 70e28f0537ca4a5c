/*
 * Each extension delegates to one MerchantApi, DeliveryApi or VeltaLiaRepository call. The
 * overloads taking nullable maps cast the map and then call the same-named non-null API method.
 * Which method runs often depends on Kotlin overload rules: Map's key type is invariant, and named
 * arguments must match the parameter names. The notes below say which target each call reaches.
 */
package com.fensaren.module_delivery.grab_food.repository

import app.date.RequestUtils
import app.delivery.api2.DeliveryApi
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.model.VeltaLiaOrderListPushModel
import com.fensaren.module_delivery.grab_food.model.ShopInfoModel
import com.fensaren.module_delivery.stores_status.model.ShopNormalToPauseModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusModel
import merchant.api.MerchantApi
import retrofit2.Response

// The VeltaLia (Grab) merchant API and the backend's VeltaLia endpoints under the names the
// repository calls them by.

internal suspend fun MerchantApi.cancelUpcomingOrder(orderId: String, params: Map<String, Any>): Response<Unit> =
    cancelOrder(orderId, params)

/** Yesterday's and today's finished orders, one page. */
internal suspend fun MerchantApi.getHistoryOrderList(pageIndex: Int, pageSize: Int): String =
    getDailyReports(pageIndex, pageSize, RequestUtils.formatYesterday())

/**
 * Returns the merchant model straight from MerchantApi.getMerchantInfo.
 */
internal suspend fun MerchantApi.getShopInfo(): ShopInfoModel = getMerchantInfo()

internal suspend fun MerchantApi.getShopOpenStatus(): ShopStatusModel = getOpenStatus()

/**
 * The scheduled orders come back as the raw response string, and the caller parses it.
 */
internal suspend fun MerchantApi.getUpcomingOrderList(): String = getScheduledOrders()

/**
 * A Map<String, Any> cannot match the Map<String?, Any?> overload below, because Map's key type is
 * invariant. So this call reaches MerchantApi's own updateMerchantStatus.
 */
internal suspend fun MerchantApi.setShopNormalToPause(params: Map<String, Any>): ShopNormalToPauseModel =
    updateMerchantStatus(params)

/**
 * Resuming from a pause goes through getMerchantPauseStatus, and its reply is untyped.
 */
internal suspend fun MerchantApi.setShopPauseToNormal(params: Map<String, Any>): Any = getMerchantPauseStatus(params)

/**
 * Sends the order detail to the backend's VeltaLia push endpoint.
 */
internal suspend fun DeliveryApi.pushVeltaLiaOrderDetail(params: Map<String, Any>): BaseModel<Any> =
    getVeltaLiaOrderDetailPush(params)

/**
 * The returned model tells, through isReqMoreDataEnable, whether the backend wants more pages.
 */
internal suspend fun DeliveryApi.pushVeltaLiaOrderList(params: Map<String, Any>): BaseModel<VeltaLiaOrderListPushModel> =
    getVeltaLiaOrderListPush(params)

/**
 * The same property form of isSuccess(), provided in this package.
 */
internal val BaseModel<*>.isSuccess: Boolean
    get() = isSuccess()

// The request helpers pass their parameters as maps of nullable entries and name some arguments
// differently; these forward them unchanged.

@Suppress("UNCHECKED_CAST")
internal suspend fun MerchantApi.markOrders(params: Map<String?, Any?>): Response<Unit> =
    markOrders(params as Map<String, Any>)

/**
 * After the cast, the argument is a Map<String, Any>, so the call goes to MerchantApi's member and
 * not back into this function.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun MerchantApi.updateMerchantStatus(params: Map<String?, Any?>): ShopNormalToPauseModel =
    updateMerchantStatus(params as Map<String, Any>)

@Suppress("UNCHECKED_CAST")
internal suspend fun MerchantApi.getMerchantPauseStatus(params: Map<String?, Any?>): Any =
    getMerchantPauseStatus(params as Map<String, Any>)

/**
 * Accepts maps with nullable values, and the cast lets them reach MerchantApi's own cancelOrder.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun MerchantApi.cancelOrder(orderId: String, params: Map<String, Any?>): Response<Unit> =
    cancelOrder(orderId, params as Map<String, Any>)

/**
 * The named argument startTime cannot match this function's date parameter, so the call goes to
 * MerchantApi's own getDailyReports, with the date as the start time.
 */
internal suspend fun MerchantApi.getDailyReports(pageIndex: Int, pageSize: Int, date: String): String =
    getDailyReports(pageIndex = pageIndex, pageSize = pageSize, startTime = date)

/**
 * The names locale and orderID pick MerchantApi's own method. The language goes in as locale.
 */
internal suspend fun MerchantApi.getOrderUnchangeableReasons(lang: String, orderId: String) =
    getOrderUnchangeableReasons(locale = lang, orderID = orderId)

/**
 * Both the request map and the reply's type argument are cast, so callers get the nullable-payload
 * type.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun DeliveryApi.getVeltaLiaOrderListPush(params: Map<String?, Any?>): BaseModel<VeltaLiaOrderListPushModel?> =
    getVeltaLiaOrderListPush(params as Map<String, Any>) as BaseModel<VeltaLiaOrderListPushModel?>

/**
 * Hands the exception to the module_common handler, together with the toast flag.
 */
internal fun com.fensaren.module_common.net.ApiException.handleApiException(showToast: Boolean) =
    com.fensaren.module_common.net.handleApiException(this, showToast)

/** Pushes the order's detail when there is an order. */
internal suspend fun VeltaLiaRepository.getOrderDetailAndPush(orderIdModel: com.fensaren.module_delivery.common.model.OrderIdModel?) {
    // A null model skips the push entirely, and only a non-null model is passed on.
    orderIdModel?.let { getOrderDetailAndPush(it) }
}

/**
 * Property form of the model's isReqMoreDataEnable().
 */
internal val VeltaLiaOrderListPushModel.isReqMoreDataEnable: Boolean
    get() = isReqMoreDataEnable()
