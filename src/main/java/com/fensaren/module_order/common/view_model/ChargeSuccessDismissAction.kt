/*
 * Confirm step of the charge-success dialog: it hides the dialog first, then hands control to the
 * caller's onSuccess.
 */
package com.fensaren.module_order.common.view_model

class ChargeSuccessDismissAction(
    private val model: OrderBaseViewModel,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        onSuccess()
    }
}
