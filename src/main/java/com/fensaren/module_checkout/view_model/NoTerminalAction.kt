/*
 * Callback for a missing payment terminal: it shows a failure toast and then clears the loading
 * message.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.R
import app.common.util.ToastHelper

private class NoTerminalAction(private val viewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
        viewModel.loadingMessage().value = ""
    }
}
