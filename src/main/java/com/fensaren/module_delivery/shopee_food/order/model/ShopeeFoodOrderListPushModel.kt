/*
 * Carries a pushed order-list payload. Only req_more_data lacks a default, so every caller must
 * supply it.
 */
package com.fensaren.module_delivery.shopee_food.order.model

import com.fensaren.module_delivery.common.model.OrderIdModel

data class ShopeeFoodOrderListPushModel(
    var req_more_data : Boolean,
    var next_id : String? = "",
    var next_timestamp : Long = 0,
    var req_order_list : List<OrderIdModel>? = null
)
