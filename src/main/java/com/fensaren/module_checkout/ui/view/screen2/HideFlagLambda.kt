/*
 * Callback that closes the email receipt dialog by setting its shown flag to false.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel

class HideFlagLambda(private val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        model.emailReceiptDialogShown().value = false
    }
}
