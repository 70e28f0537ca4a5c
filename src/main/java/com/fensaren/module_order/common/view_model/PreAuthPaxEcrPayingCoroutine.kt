/*
 * Runs one pre-authorization charge through the PAX ECR paying path and routes the outcome into
 * the view model. A retry reuses the current paying model and marks settings as open. A first
 * attempt instead stamps a new reference number and shows the submitting state. On success the
 * response is stored and becomes either payment tips or a bar-tab pre-auth operation. On failure,
 * an insufficient-funds decline during order checkout opens a retry dialog, and every other error
 * goes to handleError.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R

internal class PreAuthPaxEcrPayingCoroutine(
    private val retry: Boolean,
    private val model: OrderBaseViewModel,
    private val context: Context,
) {
    suspend fun run() {
        // A retry leaves requestEcrReferenceNumber untouched, so it sends whatever reference the
        // paying model already holds.
        if (retry) {
            model.payingModel.retryPay = true
            model.isSettingOpen.value = true
        } else {
            model.payingModel.retryPay = false
            // The reference is the current time in milliseconds as a string; for example, a clock
            // reading of 123456 gives "123456".
            model.payingModel.requestEcrReferenceNumber =
                System.currentTimeMillis().toString()
            model.submitState.value = true
        }
        val payRequest = model.shopCartState.doCreditForEcrPaying(
            paxAction = "03",
            payingModel = model.payingModel,
        )
        payRequest.onSuccess { response ->
            model.payingModel.result = response
            model.submitState.value = false
            // A retry sets this flag to true above, so retries end in payment tips. A first
            // attempt reaches the bar-tab operation unless the flag was already set.
            if (model.isSettingOpen.value) {
                model.isSettingOpen.value = false
                model.paymentTips.value =
                    model.buildPaymentSuccessTips(
                        payingModel = model.payingModel,
                        response = response,
                    )
            } else {
                model.barTabPreAuthOperate(
                    context = context,
                    data = model.payingModel,
                    response = response,
                )
            }
        }
        payRequest.onFailure { throwable ->
            model.submitState.value = false
            model.isSettingOpen.value = false
            // Only this pairing shows the failure dialog. The same decline coming from any other
            // srcEvent falls through to handleError.
            if (
                throwable is PaxInsufficientFundUserDeclineException &&
                model.payingModel.srcEvent == "order_checkout"
            ) {
                model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
                    isSuccess = false,
                    title = StringUtils.getString(R.string.bar_tab_authorization_failed),
                    message = context.getString(R.string.bar_tab_insufficient_account_balance),
                    amount = model.payingModel.requestTransactionAmount,
                    onRetry = PreAuthPaxEcrPayingRetryPayment(
                        model = model,
                        context = context,
                    ),
                    onDismiss = DismissDialogAction(model),
                )
            } else {
                model.handleError(throwable)
            }
        }
    }
}
