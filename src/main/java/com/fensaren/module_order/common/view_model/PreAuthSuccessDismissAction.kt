/*
 * Confirm step of the pre-auth success dialog: it hides the dialog, then runs the onSuccess stored
 * on the PaxEcrPayingModel.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

class PreAuthSuccessDismissAction(
    private val model: OrderBaseViewModel,
    private val paxModel: PaxEcrPayingModel
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        paxModel.onSuccess()
    }
}
