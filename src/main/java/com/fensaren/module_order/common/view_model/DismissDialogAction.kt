/*
 * Dialog action that only hides the pre-auth result dialog by setting it to null.
 */
package com.fensaren.module_order.common.view_model

class DismissDialogAction(private val model: OrderBaseViewModel) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
    }
}
