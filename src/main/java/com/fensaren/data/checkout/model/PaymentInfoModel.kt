package com.fensaren.data.checkout.model

/**
 * One payment already recorded on a bill (channel, amount, tips, commission fee).
 */
data class PaymentInfoModel(
    val payChannel: String = "",
    val paySubChannel: String? = null,
    val paymentForm: String? = null,
    val amount: Long = 0L,
    val tipsAmount: Long = 0L,
    val commissionFeeAmount: Long? = null,
    val commissionFeeName: String? = null,
    val paymentNo: String? = null,
    val point_used_to_redeem: Long? = null,
    val transactionType: String? = null,
) {
    fun isBarTabPreAuthTransaction(): Boolean = transactionType == "pre_auth"
}
