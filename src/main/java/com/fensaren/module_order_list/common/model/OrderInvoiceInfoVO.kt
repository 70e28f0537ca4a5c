/*
 * Invoice record whose nullable id and status both default to null.
 */
package com.fensaren.module_order_list.common.model

data class OrderInvoiceInfoVO(
    val id: String? = null,
    val status: String? = null,
)
