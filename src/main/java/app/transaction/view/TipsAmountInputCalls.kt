package app.transaction.view

import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

// The tips views call keypad steps that AmountInputViewModel keeps private; these do the same
// through its public API (a public member of the same name, if it gets one, takes over).

/** Clears the entered amount (and the pending flag), back to amount mode. */
internal fun AmountInputViewModel.clearAll() = applyCalculatorValue(null)

/** The keypad layout: 3 rows of digits, then "00", "0" and delete. */
internal val AmountInputViewModel.keypadRows: List<List<Any?>>
    get() = getKeypadRows()

/** A key press: [inputType] 1 = digit [code] (with its [keyboardText]), otherwise a special key. */
internal fun AmountInputViewModel.handleKeyPress(inputType: Int, code: Int, keyboardText: String = "") =
    handleInput(inputType, code, keyboardText)

/** The last output the keypad delivered (what an input error reverts to). */
internal val AmountInputViewModel.lastSuccessOutputModel: CalculatorOutputModel?
    get() = getPrimaryOutput()

/** The output listener of the tips input, which also hears about input errors. */
interface CalculatorOutputCallback : com.fensaren.module_common.ui.amount_input.CalculatorOutputCallback {
    fun onError(error: Error) {}
}
