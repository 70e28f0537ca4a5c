/*
 * Predicate that is true when an additional cost's isSelect state value is true.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.AdditionalCostModel

object AdditionalCostSelectedPredicate : Function1<AdditionalCostModel, Boolean> {
    override fun invoke(it: AdditionalCostModel): Boolean = it.isSelect.value
}
