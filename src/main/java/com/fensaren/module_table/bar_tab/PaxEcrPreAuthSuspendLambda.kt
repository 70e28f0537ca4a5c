/*
 * Runs a PAX ECR pre-auth for a bar tab and routes the outcome. A fresh attempt stamps a new ECR
 * reference and shows processing, while a retry reuses the existing request and opens the offline
 * pay dialog. On success the result is saved as temp data and stored on the shared paying model.
 * Then either a payment-success tip is shown, when the offline dialog is open, or the tab is
 * created. On failure the processing and progress state is reset, the offline dialog is closed and
 * the error is shown.
 */
package com.fensaren.module_table.bar_tab

import android.content.Context
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_table.model.TempDataAfterPreAuthSuccessModel
import app.common.util.MoneyFormatter
import app.payment.PayChannelFormatter
import app.util.DateFormatter

class PaxEcrPreAuthSuspendLambda(
    private val retryPay: Boolean,
    private val model: BarTabListViewModel,
    private val context: Context,
) {
    suspend fun execute() {
        // A retry keeps the earlier requestEcrReferenceNumber, and the offline dialog opened here
        // later steers success toward the tips path.
        if (retryPay) {
            model.paxEcrPayingModel.retryPay = true
            model.offlinePayDialog.value = true
        } else {
            model.paxEcrPayingModel.retryPay = false
            // Millisecond timestamp as a string, so each new attempt sends a different reference.
            model.paxEcrPayingModel.requestEcrReferenceNumber = System.currentTimeMillis().toString()
            model.processing.value = true
            model.payProgress.setStep(2)
        }
        // "03" is the ECR pre-auth transaction type
        val result = model.paxService.doCreditForEcrPaying(
            "03",
            model.paxEcrPayingModel
        )
        when {
            result.isSuccess -> {
                val payModel = result.getOrThrow()
                // Saved before any UI change, so the pre-auth data is kept whichever branch
                // follows.
                model.saveTempData(
                    TempDataAfterPreAuthSuccessModel(
                        paxResultModel = payModel,
                        preAuthAmount = model.paxEcrPayingModel.requestTransactionAmount,
                    )
                )
                model.paxEcrPayingModel.result = payModel
                model.processing.value = false
                model.payProgress.setStep(0)
                // Checked after the payment call returns, so the dialog's state at completion
                // decides the path, not retryPay alone.
                if (model.offlinePayDialog.value) {
                    model.offlinePayDialog.value = false
                    // The globalUid fills both id slots of the tips model, the tip field comes
                    // from requestTipAmount, and the status is fixed as auth.
                    val resultId = payModel.globalUid
                    model.paymentSuccessTips.value = PaymentSuccessDialogTipsModel(
                        model.paxEcrPayingModel.requestTransactionAmount,
                        PayChannelFormatter.format("payments_hub", "pax_si", "Card"),
                        payModel.cardType,
                        "",
                        DateFormatter.format(
                            System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm"
                        ),
                        resultId,
                        false,
                        "",
                        model.paxEcrPayingModel.deviceSn,
                        model.paxEcrPayingModel.deviceName,
                        resultId,
                        payModel.hostReferenceNumber,
                        payModel.ecrReferenceNumber,
                        "Card",
                        currencySymbol = MoneyFormatter.currencySymbol,
                        cardNo = payModel.cardNo,
                        paySlipViewLink = "",
                        authCode = payModel.authCode,
                        edcType = payModel.edcType,
                        entryMethod = payModel.entryMethod,
                        orderTimeEpoch = System.currentTimeMillis(),
                        tid = payModel.terminalID,
                        pTotalWithTip = model.paxEcrPayingModel.requestTipAmount.toString(),
                        transactionStatus = "auth",
                    )
                } else {
                    // Without the open offline dialog, success goes straight to creating the tab
                    // named by createTabName.
                    model.createTabAfterPreAuthSuccess(
                        context = context,
                        paxResultModel = payModel,
                        barTabName = model.paxEcrPayingModel.createTabName,
                        preAuthAmount = model.paxEcrPayingModel.requestTransactionAmount,
                        deviceName = model.paxEcrPayingModel.deviceName,
                    )
                }
            }

            result.isFailure -> {
                model.processing.value = false
                model.payProgress.setStep(0)
                model.offlinePayDialog.value = false
                // exceptionOrNull is non-null here because this branch runs only when isFailure.
                model.showError(result.exceptionOrNull()!!)
            }
        }
    }
}
