package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import app.calculator.ui.CalculatorController
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

// Keypad steps of the tips dialog that AmountInputViewModel keeps private, done through its
// public API (a public member of the same name, if it gets one, takes over).

/** Clears the entered amount (and the pending flag), back to amount mode. */
internal fun AmountInputViewModel.clearAll() = applyCalculatorValue(null)

/**
 * Marks the shown amount as an echoed value (true: the next key press starts a new amount) or as
 * typed input (false).
 */
internal fun AmountInputViewModel.setPendingInput(value: Boolean) {
    if (value == isPendingInput()) return
    val output = getPrimaryOutput()
    if (value) {
        // applyCalculatorValue marks a positive amount as echoed; an empty amount stays as typed.
        applyCalculatorValue(CalculatorController.AppendDigitAction.toAmount(output))
    } else {
        // Typed input again: re-key the same digits through a clear + the digit keys.
        val digits = output.calculatorValue.value
        clearAll()
        digits.forEach { c -> if (c.isDigit()) handleInput(1, c.digitToInt(), c.toString()) }
    }
}
