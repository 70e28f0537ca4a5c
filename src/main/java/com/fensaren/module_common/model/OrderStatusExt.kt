/*
 * Derives status flags for an ongoing order and maps it to an Order value. hasToConfirm builds on
 * hasToAcceptSubOrder. hasOutOfDeliverySubOrder also uses it to exclude orders still awaiting
 * acceptance.
 */
package com.fensaren.module_common.model

import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.isOrderUnPaid
import order.status.Order

fun OngoingOrderItemModel.hasOutOfDeliverySubOrder() :Boolean{
    // A null count counts as zero, so the result is false.
    return (this.sub_order_count?.out_of_delivery ?: 0) > 0 && !hasToAcceptSubOrder()
}

fun OngoingOrderItemModel.hasToAcceptSubOrder() :Boolean{
    return isOrderUnPaid() && this.orderStatus== "to_accept"
}

fun OngoingOrderItemModel.hasToConfirm() :Boolean{
    return (order_type == "in-store" || order_type=="take-away") && hasToAcceptSubOrder()
}
fun OngoingOrderItemModel.mapOrderStatusModel(): Order {
    // Null status strings become empty, while fulfillmentStatus passes through unchanged.
    return Order(
        orderStatus ?: "",
        mealPrepareStatus ?: "",
        paidStatus ?: "",
        fulfillmentStatus
    )
}
