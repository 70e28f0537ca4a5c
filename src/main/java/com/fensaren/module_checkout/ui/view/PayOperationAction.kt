/*
 * Opens a dialog by setting one of two view model flags: showPreAuthDialogState when pre-auth is
 * enabled, otherwise showDialogState.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class PayOperationAction(private val billViewModel: BillViewModel) : Function0<Unit>{
    override fun invoke() {
        if (billViewModel.isPreAuthEnabled()) {
            billViewModel.showPreAuthDialogState.value = true
        } else {
            billViewModel.showDialogState.value = true
        }
    }

}
