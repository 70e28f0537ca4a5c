/*
 * A callable that clears the pre-auth result dialog before it runs the wrapped action, so it can
 * be passed wherever a () -> Unit is expected.
 */
package com.fensaren.module_order.common.view_model

internal class PreAuthDismissAction(
    private val model: OrderBaseViewModel,
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        action()
    }
}
