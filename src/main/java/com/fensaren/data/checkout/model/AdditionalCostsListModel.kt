package com.fensaren.data.checkout.model

/** Tax parameters of an additional cost line sent with a split checkout. */
data class TaxParamsModel(
    val tax_id: String? = null,
    val tax_name: String? = null,
    val tax_rate: String? = null,
    val tax_amount: Long = 0L,
)

/** An additional cost line sent with a split checkout. */
data class AdditionalCostsListModel(
    val name: String = "",
    val amount: Long = 0L,
    val taxParams: TaxParamsModel? = null,
)

/** A discount line of a dish on a printed receipt. */
data class AdditionalCostsList(
    val cost: Long = 0L,
    val costName: String = "",
)
