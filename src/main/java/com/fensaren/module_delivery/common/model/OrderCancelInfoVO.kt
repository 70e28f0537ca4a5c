/*
 * Holds cancellation details: the amount, who cancelled, the reason and the time.
 */
package com.fensaren.module_delivery.common.model

data class OrderCancelInfoVO(
    val totalAmount: Long?,
    val server: String?,
    val reason: String?,
    val cancelTime: Long?,
)
