/*
 * Failure callbacks for pre-auth: each clears the view model's records and cancel callback and
 * publishes a failure dialog whose confirm step retries the authorization. PreAuthFailureHandler
 * takes the amount, source event and success callback from a PaxEcrPayingModel.
 * PreAuthAmountFailureHandler takes a raw amount and action and also resets submitState. It is
 * reached through the PreAuthFailureHandler function overload, so both forms share one name at
 * call sites.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R

class PreAuthFailureHandler(
    private val model: OrderBaseViewModel,
    private val paxModel: PaxEcrPayingModel,
    private val context: Context
) : (Throwable) -> Unit {
    /**
     * amountCents comes from requestTransactionAmount, the same value PreAuthRetryAction later
     * sends again.
     */
    override fun invoke(it: Throwable) {
        model.clearRecords()
        model.setCancelCallback(null)
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            success = false,
            title = StringUtils.getString(R.string.bar_tab_authorization_failed),
            message = StringUtils.getString(R.string.common_fail),
            amountCents = paxModel.requestTransactionAmount,
            onConfirm = PreAuthRetryAction(model, context, paxModel)
        )
    }
}

/**
 * Build the "authorization failed" dialog.
 */
internal class PreAuthAmountFailureHandler(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val amount: Long,
    private val action: () -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        model.clearRecords()
        model.cancelCallback = null
        model.submitState.value = false
        // onRetry goes through the PreAuthRetryAction(model, context, action, amount) overload.
        // That overload clears the dialog and calls startDelayedPayment with the same action and
        // amount.
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            isSuccess = false,
            title = StringUtils.getString(R.string.bar_tab_authorization_failed),
            message = context.getString(R.string.common_fail),
            amount = amount,
            onRetry = PreAuthRetryAction(
                model = model,
                context = context,
                action = action,
                amount = amount,
            ),
        )
    }
}

/** The PreAuthFailureHandler of the amount-and-action pre-auth paths (PreAuthAmountFailureHandler). */
internal fun PreAuthFailureHandler(model: OrderBaseViewModel, context: Context, amount: Long, action: () -> Unit): (Throwable) -> Unit =
    PreAuthAmountFailureHandler(model, context, amount, action)
