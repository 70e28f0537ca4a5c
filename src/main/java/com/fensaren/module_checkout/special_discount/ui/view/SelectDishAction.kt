/*
 * Callback that takes one unpaid dish and toggles its selection in the view model.
 */
package com.fensaren.module_checkout.special_discount.ui.view

import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel

class SelectDishAction(
    val viewModel: SpecialDiscountViewModel
) : (UnpaidDishesModel) -> Unit {
    override fun invoke(dish: UnpaidDishesModel) {
        // Each call flips that dish's selection, so two calls with the same dish leave its
        // selection unchanged.
        viewModel.toggleDishSelection(dish)
    }
}
