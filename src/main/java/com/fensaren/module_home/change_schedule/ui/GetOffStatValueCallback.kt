/*
 * Passes a fixed view model's current value to onValue on each calculator result, ignoring the
 * result itself.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel

private class GetOffStatValueCallback(
    private val viewModel: GetOffStatViewModel,
    private val onValue: (Long) -> Unit
) : (CalculatorOutputModel) -> Unit {
    override fun invoke(result: CalculatorOutputModel) {
        // Negative values are clamped, so -3 becomes 0 while 12 passes through.
        onValue(viewModel.currentValue().coerceAtLeast(0L))
    }
}
