/*
 * Callable that confirms the calculator's pending discount result against the bill, then stores a
 * deep copy of that result in the bill's discount state.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.calculator.model.deepCopy

/** 确认折扣计算结果，并保存结果副本。 */
internal class SaveDiscountCalculationAction(
    private val calculator: CalculatorViewModel,
    private val bill: BillViewModel
) : () -> Unit {
    override fun invoke() {
        // With no pending result it returns at once and leaves every flag unchanged.
        val output = calculator.pendingModel ?: return
        bill.discountInputFlag.value = false
        bill.isSavingDiscount = true
        val text = calculator.lastInput.orEmpty()
        calculator.confirmDiscount(bill, text, output)
        bill.discountState.saveDiscountCalculatorOutputModel = output.deepCopy()
    }
}
