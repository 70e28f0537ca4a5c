/*
 * Applies a DeJaVoo terminal result to the bill view model. On success it works out the tip and
 * the subtotal in cents, shows a success dialog filled from the result's fields, and then asks the
 * view model to process the payment. On failure it only posts an error.
 */
package com.fensaren.module_checkout.view_model

import com.blankj.utilcode.util.Utils
import com.fensaren.data.pay.dejavoo.model.DeJaVooResultModel
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import ext.orFalse
import lang.translate
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import app.util.DateFormatter

internal suspend fun DeJaVooResultHandler(
    success: Boolean,
    resultModel: DeJaVooResultModel?,
    billViewModel: BillViewModel,
) {
    if (success) {
        // A null result or a missing total falls back to "0" before it is converted to cents.
        val totalAmount = resultModel?.totalAmount ?: "0"
        val totalAmountCent = AmountFormatter.toCents(totalAmount, 100.0)

        // The terminal's tip is only taken over when no tip was set in the app
        var tipCent = 0L
        val useLocalTip: Boolean
        // The terminal's tip is parsed and written back into the view model. useLocalTip is then
        // false even if parsing throws, in which case tipCent stays 0.
        if (billViewModel.currentTipCents() <= 0 && resultModel?.tipAmount?.isNotEmpty().orFalse()) {
            try {
                val tipAmount = resultModel?.tipAmount ?: "0"
                tipCent = AmountFormatter.toCents(tipAmount, 100.0)
                billViewModel.updateTipCents(tipCent)
            } catch (e: Exception) {
            }
            useLocalTip = false
        } else {
            // Otherwise the app's own tip is kept, and that value is the one taken off the total
            // below.
            tipCent = billViewModel.currentTipCents()
            useLocalTip = true
        }

        val selectedPayment = billViewModel.selectedPaymentLiveData().value
        // The debit/credit label is set only when the selected channel has assignChannel true, as
        // the copies made by DebitCreditChannelMapper do. Otherwise debitCard stays empty.
        val transactionType = if (selectedPayment != null && selectedPayment.assignChannel.orFalse()) {
            if (selectedPayment.isDebit.orFalse()) "debit" else "credit"
        } else {
            null
        }

        // The subtotal leaves out the tip. For example, a total of 1250 cents with a 150-cent tip
        // shows amountCent 1100.
        val subtotalCent = totalAmountCent - tipCent
        val formattedChannel = translate("ipos_pays")
        billViewModel.showPaymentSuccess(
            PaymentSuccessDialogTipsModel(
                amountCent = subtotalCent,
                channel = formattedChannel,
                cardCode = resultModel?.cardType ?: "",
                cardHolderName = "",
                date = DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
                orderNo = resultModel?.transId ?: "",
                isRefunded = false,
                "",
                terminalId = billViewModel.findDeJaVooManager()?.tpn ?: "",
                terminalName = billViewModel.shopRepository().getPaymentTerminalConfig()?.name ?: "",
                rrn = resultModel?.rrn ?: "",
                transactionID = resultModel?.transactionId ?: "",
                transID = resultModel?.transId ?: "",
                method = "Card",
                currencySymbol = MoneyFormatter.currencySymbol,
                last4Digits = resultModel?.last4Digits ?: "",
                cardSignatureBase64 = "",
                authCode = resultModel?.authCode ?: "",
                debitCard = transactionType ?: "",
                transactionMode = resultModel?.transactionMode ?: "",
                createTimeStamp = System.currentTimeMillis(),
                tid = resultModel?.transId ?: "",
                ref = resultModel?.rrn ?: "",
                tipAmount = tipCent.toString(),
                tipAmountCent = tipCent,
                paymentInfo = "deeplink",
            )
        )
        // This runs after the dialog is posted. useLocalTip tells processing whether the tip came
        // from the app or from the terminal.
        billViewModel.processPaymentResult(
            Utils.getApp(),
            canPayByCard = billViewModel.canPayByCard(),
            useLocalTip = useLocalTip,
        )
    } else {
        // A failure carries no message, only an empty string posted to the error LiveData.
        billViewModel.paymentErrorLiveData.value = ""
    }
}
