/*
 * Predicate that is true when an unpaid dish's isSelect state value is true.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.UnpaidDishesModel

object UnpaidDishSelectedPredicate : Function1<UnpaidDishesModel, Boolean> {
    override fun invoke(it: UnpaidDishesModel): Boolean = it.isSelect.value
}
