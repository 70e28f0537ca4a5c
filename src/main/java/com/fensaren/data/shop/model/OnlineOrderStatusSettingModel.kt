package com.fensaren.data.shop.model

/**
 * How online orders move through their states, per order type: the order mode value
 * (module_common.orderStatus.OrderMode) of delivery, pick-up and in-store orders.
 */
data class OnlineOrderStatusSettingModel(
    val delivery_mode: Int? = null,
    val pickup_mode: Int? = null,
    val in_store_mode: Int? = null,
)
