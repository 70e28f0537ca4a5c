package com.fensaren.data.checkout.model

/** Kinds of fee a bill can be exempted from; code is what the backend receives. */
enum class ExemptFeeType(val code: String) {
    TAX("tax"),
    SERVICE_FEE("service_fee"),
    GRATUITY("gratuity"),
    ADDITIONAL_COST("additional_cost"),
    TEMPORARY_CHARGE("temporary_charge");
}

/**
 * A fee exempted from a bill: cash-price and card-price amounts.
 */
data class BillExemptFeeModel(
    val feeType: ExemptFeeType? = null,
    val amount: Long? = null,
    val name: String? = null,
    val cardAmount: Long? = null,
) {
    /** A fee of [type] exempted: [itemFee] at cash price, [cardFee] at card price. */
    constructor(type: ExemptFeeType, itemFee: Long, name: String, cardFee: Long) :
        this(feeType = type, amount = itemFee, name = name, cardAmount = cardFee)
}
