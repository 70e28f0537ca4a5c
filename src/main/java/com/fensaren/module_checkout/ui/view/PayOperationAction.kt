package com.fensaren.module_checkout.ui.view

import app.shift.ShopSettingsStore
import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * Opens exactly one of two dialogs. It never resets either flag.
 */
class PayOperationAction(private val billViewModel: BillViewModel) : Function0<Unit>{
    override fun invoke() {
        val hasShopSettings = ShopSettingsStore.loadingState.value
        // A true loading state is enough to pick the pre-auth dialog, even when pre-auth is
        // disabled.
        if (hasShopSettings || billViewModel.isPreAuthEnabled()) {
            billViewModel.showPreAuthDialogState.value = true
        } else {
            billViewModel.showDialogState.value = true
        }
    }

}
