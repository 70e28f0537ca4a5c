/*
 * Callback that opens the email receipt editor by setting its shown flag to true.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel

class ShowFlagLambda(private val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        model.emailReceiptEditShown().value = true
    }
}
