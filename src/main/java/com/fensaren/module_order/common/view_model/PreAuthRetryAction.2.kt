package com.fensaren.module_order.common.view_model

import android.content.Context

internal class PreAuthRetryAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val action: () -> Unit,
    private val amount: Long,
) : () -> Unit {
    /**
     * Closes the dialog first, then restarts the delayed payment with the same action and amount.
     */
    override fun invoke() {
        model.preAuthResultDialog.value = null
        model.startDelayedPayment(context, action, amount)
    }
}
