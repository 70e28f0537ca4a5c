package com.fensaren.module_order.common.view_model

import android.content.Context
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

class PreAuthRetryAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val action: () -> Unit,
    private val amount: Long,
) : () -> Unit {
    private var paxModel: PaxEcrPayingModel? = null

    constructor(model: OrderBaseViewModel, context: Context, paxModel: PaxEcrPayingModel) :
        this(model, context, paxModel.onSuccess, paxModel.requestTransactionAmount) {
        this.paxModel = paxModel
    }

    /**
     * Closes the dialog first, then restarts: pre-auth with the same amount, event and success
     * callback for a PAX paying model, else the delayed payment with the same action and amount.
     */
    override fun invoke() {
        model.getPreAuthResultDialog().value = null
        val paxModel = paxModel
        if (paxModel != null) {
            model.startPreAuth(
                context,
                paxModel.requestTransactionAmount,
                paxModel.srcEvent,
                paxModel.onSuccess
            )
            return
        }
        model.startPaxPreAuth(context, amount, "", action)
    }
}
