/*
 * Dialog action that hides the pre-auth result dialog and then runs the given callback, in that
 * order.
 */
package com.fensaren.module_order.common.view_model

class DismissAndRunCallbackAction(
    private val model: OrderBaseViewModel,
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        callback.invoke()
    }
}
