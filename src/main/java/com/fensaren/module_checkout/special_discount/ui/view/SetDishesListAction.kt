/*
 * Callback that passes a list of unpaid dishes, which may contain nulls, unchanged to the view
 * model's updateDishSelection.
 */
package com.fensaren.module_checkout.special_discount.ui.view

import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel

class SetDishesListAction(private val viewModel: SpecialDiscountViewModel) :
    (List<UnpaidDishesModel?>) -> Unit {
    override fun invoke(dishes: List<UnpaidDishesModel?>) {
        viewModel.updateDishSelection(dishes)
    }
}
