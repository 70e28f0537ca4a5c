/*
 * Predicate that accepts an additional cost when it is selected or when its amount is exactly
 * zero.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.AdditionalCostModel

private object AdditionalCostSelectedPredicate2 : (AdditionalCostModel) -> Boolean {
    override fun invoke(it: AdditionalCostModel): Boolean {
        return it.isSelect.value || it.amount.value == 0L
    }
}
