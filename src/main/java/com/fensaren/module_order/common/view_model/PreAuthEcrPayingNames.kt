package com.fensaren.module_order.common.view_model

import android.content.Context
import app.common.util.StringResUtils
import app.pax.pay.PaxSiPayManager
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R
import com.fensaren.project_common.net.CommonApiException

/*
 * Names the PAX ECR pre-auth run (PreAuthPaxEcrPayingCoroutine) and the payment tips call, pointed
 * at the real members.
 */

/** The terminal's credit request ([paxAction]: "01" sale, "03" pre-auth) for [payingModel]. */
suspend fun PaxSiPayManager.doCreditForEcrPaying(paxAction: String, payingModel: PaxEcrPayingModel): Result<PaxSiPayResponseModel> =
    doCreditForEcrPaying(paxAction, payingModel)

fun OrderBaseViewModel.buildPaymentSuccessTips(payingModel: PaxEcrPayingModel, response: PaxSiPayResponseModel): PaymentSuccessDialogTipsModel =
    buildPaymentSuccessTips(payingModel, response)

fun OrderBaseViewModel.barTabPreAuthOperate(context: Context, data: PaxEcrPayingModel, response: PaxSiPayResponseModel) =
    barTabPreAuthOperate(context, data, response)

/** The pre-auth result dialog with a retry ([onRetry]) and a close ([onDismiss]) action. */
fun PreAuthResultDialogDataModel(
    isSuccess: Boolean,
    title: String,
    message: String,
    amount: Long,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
): PreAuthResultDialogDataModel = PreAuthResultDialogDataModel(
    isSuccess = isSuccess,
    title = title,
    content = message,
    amount = amount,
    onConfirmButtonClick = onRetry,
    onCancelButtonClick = onDismiss,
)

/** Runs the terminal's pre-auth again (retry mode) after the insufficient-funds dialog. */
class PreAuthPaxEcrPayingRetryPayment(
    private val model: OrderBaseViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        model.startPaymentFlow(context, true)
    }
}

/** The pre-auth failed: the failure dialog with the server's message (or the common failure text). */
fun OrderBaseViewModel.handleError(throwable: Throwable) {
    val message = (throwable as? CommonApiException)?.msg?.takeIf { it.isNotBlank() }
        ?: StringResUtils.getString(R.string.common_fail)
    preAuthResultDialog.value = PreAuthResultDialogDataModel(
        isSuccess = false,
        title = StringResUtils.getString(R.string.bar_tab_authorization_failed),
        content = message,
        amount = payingModel.requestTransactionAmount,
    )
}

/** The receipt of a pre-auth made on the PAX terminal, from the terminal's (nullable) result fields. */
internal fun PaymentSuccessDialogTipsModel(
    amount: Long,
    payMethod: String,
    payChannel: String?,
    terminalInvoiceNumber: String,
    payTime: String,
    transactionNumber: String?,
    isClosed: Boolean,
    checkoutRecordId: String,
    deviceId: String?,
    deviceName: String?,
    externalPaymentId: String?,
    externalPaymentId2: String?,
    externalPaymentId3: String?,
    paymentForm: String,
    isBarTabPreAuthTransaction: Boolean,
    currency: String,
    cardNo: String?,
    paymentId: String,
    authCode: String?,
    edcType: String,
    entryMethod: String?,
    transactionTime: Long,
    terminalID: String?,
    tip: String,
    actionType: String,
): PaymentSuccessDialogTipsModel = PaymentSuccessDialogTipsModel(
    amount = amount,
    payMethod = payMethod,
    payChannel = payChannel.orEmpty(),
    terminalInvoiceNumber = terminalInvoiceNumber,
    payTime = payTime,
    transactionNumber = transactionNumber.orEmpty(),
    isClosed = isClosed,
    checkoutRecordId = checkoutRecordId,
    deviceId = deviceId.orEmpty(),
    deviceName = deviceName.orEmpty(),
    externalPaymentId = externalPaymentId.orEmpty(),
    externalPaymentId2 = externalPaymentId2.orEmpty(),
    externalPaymentId3 = externalPaymentId3,
    paymentForm = paymentForm,
    isBarTabPreAuthTransaction = isBarTabPreAuthTransaction,
    currency = currency,
    paymentId = paymentId,
    authCode = authCode.orEmpty(),
    edcType = edcType,
    entryMethod = entryMethod.orEmpty(),
    transactionTime = transactionTime,
    terminalID = terminalID.orEmpty(),
    tipAmount = tip,
    externalPayStatus = actionType,
    card_number = cardNo.orEmpty(),
)

/** The PAX pre-auth started again with the paying model's event and callback (its result goes to [onSuccess]). */
fun OrderBaseViewModel.startTimedPayment(
    context: Context,
    amount: Long,
    srcEvent: String?,
    onSuccess: ((PaxSiPayResponseModel) -> Unit)?,
) = startPaxPreAuth(context, amount, srcEvent.orEmpty()) { onSuccess?.invoke(paxPayingModel.result ?: PaxSiPayResponseModel()) }
