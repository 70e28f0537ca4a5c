/*
 * Flips one packing-fee model's isSelect flag each time its row's checked state changes.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.model.SplitBillPackageFeeModel

internal class SplitBillPackageFeeToggleAction(
    private val model: SplitBillPackageFeeModel
) : () -> Unit {
    override fun invoke() {
        model.isSelect.value = !model.isSelect.value
    }
}
