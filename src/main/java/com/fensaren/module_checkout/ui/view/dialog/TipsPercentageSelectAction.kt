/*
 * Selects a tip percentage: it stores the text as the bill's selected percentage, then passes the
 * precomputed amount and the calculator's base model to applyAmountLimit.
 */
package com.fensaren.module_checkout.ui.view.dialog

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel

internal class TipsPercentageSelectAction(
    private val billViewModel: BillViewModel,
    private val text: String,
    private val calculatorViewModel: CalculatorViewModel,
    private val amount: Long
) : () -> Unit {
    override fun invoke() {
        billViewModel.selectedTipPercentage().value = text
        calculatorViewModel.applyAmountLimit(amount, calculatorViewModel.baseModel)
    }
}
