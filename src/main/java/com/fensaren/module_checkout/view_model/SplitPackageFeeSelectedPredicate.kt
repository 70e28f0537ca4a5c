/*
 * Predicate that is true when a split-bill package fee's isSelect state value is true.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.SplitBillPackageFeeModel

object SplitPackageFeeSelectedPredicate : Function1<SplitBillPackageFeeModel, Boolean> {
    override fun invoke(it: SplitBillPackageFeeModel): Boolean = it.isSelect.value
}
