/*
 * One payment entry; every field is nullable yet has no default, so callers must pass each one
 * explicitly.
 */
package com.fensaren.module_order_list.common.model

data class TransactionInfoItemVO (
    val payChannel: String?,
    val paySubChannel: String?,
    val amount: Long?,
    val tipsAmount: Long?,
    val status: String?,
    val paymentMethodShow: String?,
    val isSettled: Boolean?
)
