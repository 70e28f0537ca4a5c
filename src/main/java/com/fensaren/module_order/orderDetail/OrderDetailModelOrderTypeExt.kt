/*
 * Two order-type checks on OrderDetailModel, each a plain string comparison on its fields.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.order.model.detail_v2.OrderDetailModel

fun OrderDetailModel.isSelfPickUp(): Boolean {
    return orderType == "self_pick_up"
}

/**
 * True only for a self_delivery order whose origin is not merchant.
 */
fun OrderDetailModel.isSelfDeliveryNotFromMerchant(): Boolean {
    return orderType == "self_delivery" && origin != "merchant" ||
            orderType == "self_delivery" && origin != "merchant"
}
