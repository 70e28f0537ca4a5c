/*
 * Immutable customer record; every field is nullable and defaults to null.
 */
package com.fensaren.module_order_list.common.model

data class OrderCustomerVO(
    val userId: String? = null,
    val name: String? = null,
    val phone: String? = null
)
