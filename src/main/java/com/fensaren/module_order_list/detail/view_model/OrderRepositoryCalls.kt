package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.repository.OrderRepository

/*
 * The order repository calls of the order detail, under the names this package uses.
 */

internal suspend fun OrderRepository.orderDetailV4(orderId: String, shopId: String) =
    getOrderDetailByOrderIdV4(orderId, shopId)

/** The order's V2 detail (of a table order when [isTableOrder]). */
internal suspend fun OrderRepository.getOrderDetailV2(orderId: String, shopId: String, isTableOrder: Boolean) =
    getParentOrderDetail(orderId, shopId, isTableOrder)

internal suspend fun OrderRepository.confirmAllSubOrders(shopId: String, orderId: String, subOrderIds: List<String>) =
    subOrderConfirmAll(shopId, orderId, subOrderIds)

/** Changes the channel the change of a checkout was given in. */
internal suspend fun OrderRepository.changePaymentMethod(
    checkoutRecordId: String,
    newPayChannel: String,
    originPayChannel: String,
    shopId: String
) = orderChangeChannelUpdate(checkoutRecordId, newPayChannel, originPayChannel, shopId)
