/*
 * Confirm action that closes the result dialog and reopens the pre-auth dialog with the same
 * context, amount in cents and callback, so the user can try the same amount again.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context

class DismissAndRetryAmountAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val amountCents: Long,
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        model.openPreAuthDialog(context, amountCents, callback)
    }
}
