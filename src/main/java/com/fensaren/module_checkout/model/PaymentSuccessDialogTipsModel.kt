package com.fensaren.module_checkout.model

import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

/**
 * Only the first eight fields lack defaults; the rest default to empty string, zero, false or
 * null. externalPaymentId3 and childPayChannel accept null despite defaulting to empty string.
 */
data class PaymentSuccessDialogTipsModel(
    val amount: Long,
    val payMethod: String,
    val payChannel: String,
    val terminalInvoiceNumber: String,
    val payTime: String,
    val transactionNumber: String,
    val isClosed: Boolean,
    val checkoutRecordId: String,
    val deviceId: String = "",
    val deviceName: String = "",
    val externalPaymentId: String = "",
    val externalPaymentId2: String = "",
    val externalPaymentId3: String? = "",
    val paymentForm: String = "",
    val isBarTabPreAuthTransaction: Boolean = false,
    val currency: String = "",
    val paymentNo: String = "",
    val paymentId: String = "",
    val authCode: String = "",
    val edcType: String = "",
    val entryMethod: String = "",
    val transactionTime: Long = 0,
    val terminalID: String = "",
    val rrn: String = "",
    val tipAmount: String = "",
    val tipAmountLong: Long = 0,
    val childPayChannel: String? = "",
    val externalPayStatus: String? = null,
    val paxEcrPayingModel: PaxEcrPayingModel? = null,
    val paid_amount: String = "",
    val card_number: String = "",
    val card_type: String = "",
    val orderTime: Long = 0L,
    val paid_amount_value: Long = 0L,
)
