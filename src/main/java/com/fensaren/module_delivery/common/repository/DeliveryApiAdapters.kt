/*
 * Every function here forwards its arguments to a single DeliveryApi call and returns that call's
 * BaseModel as it is, without retries or mapping of its own. The two repository properties return
 * the same deliveryApi instance. The only conversions are an unchecked cast for the order action
 * and dropping null query values for the unclosed-count request.
 */
package com.fensaren.module_delivery.common.repository

import app.delivery.api2.DeliveryApi
import app.util.FlavorUtil
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.delivery.common.model.DeliveryOrderRefundResultModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel

// DeliveryApi's calls under the names the repository and its request helpers use.

/** The repository's backend client under the names the request helpers use. */
internal val DeliveryRepository.apiService: DeliveryApi
    get() = deliveryApi
/**
 * A second name for the same client, so helpers that use either name reach one instance.
 */
internal val DeliveryRepository.deliveryService: DeliveryApi
    get() = deliveryApi

/**
 * Generics are erased, so this cast changes only the compile-time type argument and does no
 * runtime check of the payload.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun DeliveryApi.actionForDeliveryOrderV2(params: Map<String, Any>): BaseModel<Void> =
    performOrderAction(params) as BaseModel<Void>

internal suspend fun DeliveryApi.deliveryOrderRefund(params: Map<String, Any>): BaseModel<DeliveryOrderRefundResultModel> =
    refundOrder(params)

/**
 * This and updateStatus below both send the same status and params to updateOrderStatus.
 */
internal suspend fun DeliveryApi.deliveryUpdateStatus(status: String, params: Map<String, Any>): BaseModel<Any> =
    updateOrderStatus(status, params)

internal suspend fun DeliveryApi.updateStatus(status: String, params: Map<String, Any>): BaseModel<Any> =
    updateOrderStatus(status, params)

internal suspend fun DeliveryApi.getDeliveryCountList(params: Map<String, Any>): BaseModel<OrderQuantityModel> =
    getUnclosedOrderCount(params)

/**
 * The named argument params selects DeliveryApi's own getUnclosedOrderCount, not this extension,
 * whose parameter is queryParams. Null values are filtered out first, so the !! cannot throw. For
 * example, {"shop_id" to "1", "page" to null} is sent as {"shop_id" to "1"}.
 */
internal suspend fun DeliveryApi.getUnclosedOrderCount(queryParams: Map<String, Any?>): BaseModel<OrderQuantityModel> =
    getUnclosedOrderCount(params = queryParams.filterValues { it != null }.mapValues { it.value!! })

internal suspend fun DeliveryApi.getDeliveryOrderDetail(orderId: String): BaseModel<DeliveryOrderDetailModel> = getOrderDetail(orderId)

/** The platforms' service status in the shop's country. */
internal suspend fun DeliveryApi.getDeliveryPlatformStatus(): BaseModel<DeliveryPlatformStatusModel> =
    getPlatformServiceStatus(FlavorUtil.getCountryCode())

internal suspend fun DeliveryApi.thirdPartyDeliveryCancel(params: Map<String, Any>): BaseModel<Void?> = cancelDelivery(params)

internal suspend fun DeliveryApi.thirdPartyDeliveryCreate(params: Map<String, Any>): BaseModel<Void?> = createDelivery(params)

/**
 * Hands the exception itself to the module_common handler, together with the toast flag.
 */
internal fun com.fensaren.module_common.net.ApiException.handleApiException(showToast: Boolean) =
    com.fensaren.module_common.net.handleApiException(this, showToast)
