package com.fensaren.module_common.ui.amount_input

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/** A listener for the amount input's output, usable wherever the output listener function is taken. */
interface CalculatorOutputCallback : (CalculatorOutputModel) -> Unit {
    fun onOutput(number: CalculatorOutputModel)

    override fun invoke(number: CalculatorOutputModel) = onOutput(number)
}
