package app.cashbox.view

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/**
 * Lets a String callback be used where a CalculatorOutputModel listener is expected.
 */
class CalculatorResultCallback(
    private val callback: (String) -> Unit,
    private val model:   CalculatorOutputModel
): (CalculatorOutputModel) -> Unit {
    override fun invoke(output: CalculatorOutputModel) {
        emitCalculatorValue(output)
    }

    // Passes the value of the captured model, not of the received one.
    fun emitCalculatorValue(output: CalculatorOutputModel){
        callback(model.calculatorValue.value)
    }
}
