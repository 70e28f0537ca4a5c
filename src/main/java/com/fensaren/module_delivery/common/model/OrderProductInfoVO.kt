/*
 * Holds an order's remark and its mutable dish list, either of which may be null.
 */
package com.fensaren.module_delivery.common.model

data class OrderProductInfoVO(
    val remark: String?,
    val dishesList: MutableList<DishesItemVO>?,
)
