package com.fensaren.data.order.model.detail_v2

/**
 * An exempted fee as the checkout saves it: [feeName] and [amount], and the kind of fee
 * ([feeType], the checkout's ExemptFeeType code: "tax", "service_fee", …) kept in the model's flags.
 */
fun FeeExemptModel(amount: Long, feeName: String, feeType: String): FeeExemptModel =
    FeeExemptModel(
        is_service_fee_exempt = feeType == "service_fee",
        is_tax_exempt = feeType == "tax",
        name = feeName,
        amount = amount,
    )
