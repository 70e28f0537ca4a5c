/*
 * Resets tip entry: it sets the calculator's selected mode and maximum amount to -1 each, empties
 * the calculator's main model, and then hides the tips input.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

private class TipsResetInputsAction(
    private val calculatorViewModel: CalculatorViewModel,
    private val billViewModel: BillViewModel
) : () -> Unit {
    override fun invoke() {
        calculatorViewModel.setSelectedMode(-1)
        calculatorViewModel.setMaxAmount(-1L)
        calculatorViewModel.clearMainModel()
        billViewModel.setTipsInputVisible(false)
    }
}
