/*
 * Callback that sets the SMS receipt dialog's shown flag to true on BillViewModel.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel

class ShowSuccessFlagLambda(private val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        model.smsReceiptDialogShown().value = true
    }
}
