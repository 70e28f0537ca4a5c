/*
 * Holds refund details for an order; every one of its five fields may be null.
 */
package com.fensaren.module_delivery.common.model

data class OrderRefundInfoVO(
    val server: String?,
    val amount: Long?,
    val reason: String?,
    val time: Long?,
    val isSettled:Boolean?,
)
