/*
 * Retry action that hides the result dialog and restarts startTimedPayment. It reads the amount,
 * source event and success callback from model.payingModel when clicked, not when the action was
 * built.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context

class RetryPaymentAction(
    private val model: OrderBaseViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        model.startTimedPayment(
            context,
            model.payingModel.requestTransactionAmount,
            model.payingModel.srcEvent,
            model.payingModel.onSuccess
        )
    }
}
