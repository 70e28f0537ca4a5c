/*
 * Wraps payment entries with change details; operator and checkoutTime default to null, and
 * canTipsEnter defaults to false.
 */
package com.fensaren.module_order_list.common.model

data class TransactionInfoVO(
    val transactionList: List<TransactionInfoItemVO>?,
    val changeAmount: Long?,
    val changeMethod: String?,
    val operator: String? = null,
    val checkoutTime: Long? = null,
    val canTipsEnter: Boolean = false
)
