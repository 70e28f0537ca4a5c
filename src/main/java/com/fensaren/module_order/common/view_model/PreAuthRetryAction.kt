package com.fensaren.module_order.common.view_model

import android.content.Context
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

class PreAuthRetryAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val paxModel: PaxEcrPayingModel
) : () -> Unit {
    override fun invoke() {
        // Clear the result dialog first, then restart pre-auth with the same amount, event and
        // success callback.
        model.preAuthResultDialog.value = null
        model.startPreAuth(
            context,
            paxModel.requestTransactionAmount,
            paxModel.srcEvent,
            paxModel.onSuccess
        )
    }
}
