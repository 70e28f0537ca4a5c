/*
 * Confirms a special discount on the current bill. In order, it marks the discount as applied,
 * computes the discounts, regroups the bill's dishes and notifies the bill view model.
 */
package com.fensaren.module_checkout.special_discount.ui.view

import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import ext.orFalse
import app.shift.ShopSettingsStore

class ConfirmDiscountAction(
    private val billViewModel: BillViewModel,
    private val viewModel: SpecialDiscountViewModel
) : () -> Unit {
    override fun invoke() {
        if (ShopSettingsStore.loadingState.value) {
            // While the settings flag is true, the user may proceed if they hold the
            // special_discount permission or if dishesByUid is empty. A null user or permission
            // set counts as no permission, so the no-permission dialog is shown.
            if (billViewModel.currentUser()?.permissions?.contains("special_discount").orFalse()
                || viewModel.dishesByUid.isEmpty()
            ) {
                billViewModel.setSpecialDiscountApplied(true)
                viewModel.calculateDiscounts()

                viewModel.groupDishes(billViewModel.currentBill().dishList, true)

                billViewModel.onSpecialDiscountConfirmed()
            } else {
                billViewModel.noPermissionDialogVisible().value = true
            }

        } else {
            // With the flag false, confirmation runs without any permission check.
            billViewModel.setSpecialDiscountApplied(true)
            viewModel.calculateDiscounts()

            viewModel.groupDishes(billViewModel.currentBill().dishList, true)

            billViewModel.onSpecialDiscountConfirmed()
        }


    }
}
