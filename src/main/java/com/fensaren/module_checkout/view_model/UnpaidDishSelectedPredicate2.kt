/*
 * Predicate that accepts an unpaid dish by its selection flag alone, with no exception for zero
 * amounts.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.UnpaidDishesModel

private object UnpaidDishSelectedPredicate2 : (UnpaidDishesModel) -> Boolean {
    override fun invoke(it: UnpaidDishesModel): Boolean = it.isSelect.value
}
