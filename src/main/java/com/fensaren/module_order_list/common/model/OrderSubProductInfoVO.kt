/*
 * Pairs a reassignable, nullable dish list with an optional seat number defaulting to null.
 */
package com.fensaren.module_order_list.common.model

import com.fensaren.module_delivery.common.model.DishesItemVO

data class OrderSubProductInfoVO (
    var dishesList: List<DishesItemVO>?,
    val seatNumber: String? = null,
)
