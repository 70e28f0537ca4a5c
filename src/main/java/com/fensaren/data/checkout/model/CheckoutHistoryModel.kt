package com.fensaren.data.checkout.model

/** One checkout (payment) made on an order. */
data class CheckoutHistoryModel(
    val checkout_record_id: String? = null,
    val bill_id: String? = null,
    val pay_channel: String? = null,
    val pay_sub_channel: String? = null,
    val amount: Long = 0L,
    val tips_amount: Long = 0L,
    val create_at: Long? = null,
)

/** Checkout records of an online pre-checkout. */
data class CheckoutRecordList(
    val items: List<CheckoutHistoryModel>? = null,
    val total: Int = 0,
)

/** A dictionary entry of the backend (desc is the value, remark its parameter). */
data class DictValueModel(
    val desc: String = "",
    val remark: String? = null,
)

/** The recommended-amount dictionary: fixed amounts, or precision/span rules to build them. */
data class RecommendedDictModel(
    val dictValues: List<DictValueModel>? = null,
)
