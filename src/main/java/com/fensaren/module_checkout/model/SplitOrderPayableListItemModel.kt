/*
 * One payable split-order entry, with separate card and regular amounts, paid state and bill
 * identifiers.
 */
package com.fensaren.module_checkout.model

data class SplitOrderPayableListItemModel(
    var amount: Long,
    var amountCard: Long = 0L,
    var paidAmount: Long = 0L,
    val isPaid: Boolean,
    val seatNumber: String? = null,
    var checkoutId: String? = null,
    var billId: String? = null,
    var billIndex: Long? = null,
)
