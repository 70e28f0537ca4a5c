/*
 * Callback that shows the given message as an info toast and then clears the loading message.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ToastHelper

private class ErrorMessageAction(private val viewModel: BillViewModel) : (String) -> Unit {
    override fun invoke(it: String) {
        ToastHelper.showInfoText(it)
        viewModel.loadingMessage().value = ""
    }
}
