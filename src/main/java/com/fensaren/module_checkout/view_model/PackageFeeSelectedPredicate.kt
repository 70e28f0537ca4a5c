/*
 * Predicate that accepts a split-bill package fee when it is selected or when its fee is exactly
 * zero.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.SplitBillPackageFeeModel

private object PackageFeeSelectedPredicate : (SplitBillPackageFeeModel) -> Boolean {
    override fun invoke(it: SplitBillPackageFeeModel): Boolean {
        return it.isSelect.value || it.packageFee.value == 0L
    }
}
