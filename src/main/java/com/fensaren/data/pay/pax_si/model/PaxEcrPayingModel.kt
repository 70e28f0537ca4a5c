package com.fensaren.data.pay.pax_si.model

/**
 * A card payment being taken on a terminal (ECR = the POS asking the terminal to charge): what
 * was asked for, on which terminal, for which bill and payment channel. Kept as JSON in the bill's
 * paying info while the terminal works, so an interrupted payment can be checked or retried.
 * The callbacks, the keyed-in card details and the terminal's result are runtime only.
 */
class PaxEcrPayingModel(
    var billId: String = "",
    var requestEcrReferenceNumber: String = "",
    var requestTransactionAmount: Long = 0L,
    var requestTipAmount: Long = 0L,
    var currency: String = "",
    var payChannel: String? = null,
    var paySubChannel: String? = null,
    var isMixPayment: Boolean = false,
    var deviceSn: String? = null,
    var deviceName: String? = null,
    var deviceIp: String? = null,
    var devicePort: String? = null,
    var customerName: String? = null,
    var remainPreauth: String? = null,
    var merchantName: String? = null,
    var extraInfo: String? = null,
    var payReference: String? = null,
    var payRefNumber: String? = null,
    var ecrCode: String? = null,
    var ecrParam1: String? = null,
    var ecrParam2: String? = null,
    var ecrParam3: String? = null,
    var ecrParam4: String? = null,
    var ecrParam5: String? = null,
    @Transient var cardNumber: String = "",
    @Transient var expDate: String = "",
    @Transient var cvv: String = "",
    var zipCode: String = "",
    var address: String = "",
    var srcEvent: String? = null,
    var isRetryPay: Boolean = false,
    @Transient var result: PaxSiPayResponseModel? = null,
    @Transient var onSuccess: ((PaxSiPayResponseModel) -> Unit)? = null,
    @Transient var onResult: ((Result<PaxSiPayResponseModel>) -> Unit)? = null,
    // The same values under the names the payment screens pass them by.
    ecrReferenceNumber: String? = null,
    amount: Long? = null,
    paySum: Long? = null,
    reqAmount: Long? = null,
    purchaseAmount: Long? = null,
    tipAmount: Long? = null,
    currencyCode: String? = null,
    currencySymbol: String? = null,
    terminalSn: String? = null,
    deviceSerialNumber: String? = null,
    terminalName: String? = null,
    terminalIp: String? = null,
    terminalPort: String? = null,
    isMixedPayment: Boolean? = null,
) {
    init {
        ecrReferenceNumber?.let { requestEcrReferenceNumber = it }
        (amount ?: paySum ?: reqAmount ?: purchaseAmount)?.let { requestTransactionAmount = it }
        tipAmount?.let { requestTipAmount = it }
        (currencyCode ?: currencySymbol)?.let { currency = it }
        (terminalSn ?: deviceSerialNumber)?.let { deviceSn = it }
        terminalName?.let { deviceName = it }
        terminalIp?.let { deviceIp = it }
        terminalPort?.let { devicePort = it }
        isMixedPayment?.let { isMixPayment = it }
    }

    /** Set when the terminal is asked again about a payment it may already have taken. */
    @set:JvmName("setRetryPayValue")
    var retryPay: Boolean
        get() = isRetryPay
        set(value) { isRetryPay = value }

    @JvmName("markRetryPay")
    fun setRetryPay(retry: Boolean) {
        isRetryPay = retry
    }

    /** The bar tab's name (the tab is opened under this name). */
    val createTabName: String?
        get() = customerName
}

/** A model is empty until a payment has been started on it (no reference number yet). */
fun PaxEcrPayingModel?.isNotEmpty(): Boolean = this != null && requestEcrReferenceNumber.isNotEmpty()

/**
 * An error to show while a terminal payment is pending: title/message, and what the dialog's
 * buttons do (any may be left out).
 */
data class PaxEcrPayErrorModel(
    val title: String = "",
    val message: String = "",
    val onYes: (() -> Unit)? = null,
    val onNo: (() -> Unit)? = null,
    val onExit: (() -> Unit)? = null,
)

/** The terminal's answer to a sale, pre-auth, refund or adjustment. */
data class PaxSiPayResponseModel(
    val resultCode: String? = null,
    val resultTxt: String? = null,
    val ecrReferenceNumber: String? = null,
    val transactionId: String? = null,
    val refNumber: String? = null,
    val authCode: String? = null,
    val approvedAmount: Long = 0L,
    val tipAmount: Long = 0L,
    val cardType: String? = null,
    val cardNumber: String? = null,
    val entryMode: String? = null,
    val hostResponseCode: String? = null,
    val hostResponseMessage: String? = null,
    val timestamp: String? = null,
    val sn: String? = null,
)
