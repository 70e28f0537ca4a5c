/*
 * Flips one additional-cost model's isSelect flag each time its row's checked state changes.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.model.AdditionalCostModel

internal class SplitBillAdditionalCostToggleAction(
    private val model: AdditionalCostModel
) : () -> Unit {
    override fun invoke() {
        model.isSelect.value = !model.isSelect.value
    }
}
