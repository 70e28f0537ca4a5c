/*
 * Holds one pay option offered at checkout: its display name, a Compose MutableState for the
 * chosen amount, a channel code (enum) with a sub-channel code (method_enum), a stored balance,
 * the dual-price kind and a surcharge with its label. Both secondary constructors only forward
 * into the primary one, and any field they don't pass keeps its default.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Fields declared var can be changed after the model is built, while the val ones stay as
 * constructed; the empty-string and zero defaults are what the helper functions treat as "not
 * set".
 */
data class PaymentModel(
    val paymentName: String,
    val selectAmount: MutableState<Int> = mutableStateOf(0),
    val enum: String = "",
    val method_enum: String = "",
    var isSelectAvailable: Boolean = true,
    var wallet: Long = 0L,
    var dualPriceType: String = "",
    var sub_charge: String = "",
    var sub_charge_name: String = "",
    var isDebit: Boolean = false,
    val assignChannel: Boolean = false,
) {
    /** A pay method built by the page itself (e.g. the member's balance). */
    constructor(name: String, code: String, enum: String, wallet: Long, dualPrice: String) :
        this(paymentName = name, enum = enum, method_enum = code, wallet = wallet, dualPriceType = dualPrice)

    /** A pay channel of the shop's configuration offered at checkout (e.g. Dime credit). */
    constructor(
        name: String?,
        selectAmount: MutableState<Int>,
        enum: String,
        method_enum: String,
        is_dime_credit: Boolean,
        wallet: Long,
        dual_price_type: String,
        creditCardFee: String,
        creditCardFeeName: String,
    ) : this(
        paymentName = name.orEmpty(),
        selectAmount = selectAmount,
        enum = enum,
        method_enum = method_enum,
        wallet = wallet,
        dualPriceType = dual_price_type,
        sub_charge = creditCardFee,
        sub_charge_name = creditCardFeeName,
    )
}
