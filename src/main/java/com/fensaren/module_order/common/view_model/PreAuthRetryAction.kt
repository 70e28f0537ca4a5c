/*
 * Retry actions for a failed pre-auth: each hides the result dialog, then starts a new attempt.
 * PreAuthRetryAction replays startPreAuth with the amount, source event and success callback
 * stored on the PaxEcrPayingModel. PreAuthAmountRetryAction calls startDelayedPayment with a
 * captured action and amount. The top-level PreAuthRetryAction function lets callers build the
 * second kind under the first name.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

class PreAuthRetryAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val paxModel: PaxEcrPayingModel
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        model.startPreAuth(
            context,
            paxModel.requestTransactionAmount,
            paxModel.srcEvent,
            paxModel.onSuccess
        )
    }
}

internal class PreAuthAmountRetryAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val action: () -> Unit,
    private val amount: Long,
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        model.startDelayedPayment(context, action, amount)
    }
}

/** The PreAuthRetryAction of the amount-and-action pre-auth paths (PreAuthAmountRetryAction). */
internal fun PreAuthRetryAction(model: OrderBaseViewModel, context: Context, action: () -> Unit, amount: Long): () -> Unit =
    PreAuthAmountRetryAction(model, context, action, amount)
