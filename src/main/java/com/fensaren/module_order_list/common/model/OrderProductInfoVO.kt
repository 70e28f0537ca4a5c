/*
 * Groups sub-product entries under an optional time and remark; the list itself is non-null and
 * must be passed.
 */
package com.fensaren.module_order_list.common.model

data class OrderProductInfoVO (
    val time: Long?,
    val remark: String?,
    val list: List<OrderSubProductInfoVO>,
)
