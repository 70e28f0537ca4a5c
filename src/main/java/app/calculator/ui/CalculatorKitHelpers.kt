package app.calculator.ui

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/** The calculator's amount helpers as the output model reaches them. */
object Helpers {
    /** The amount keyed in, without the rounding difference (diffMoney). */
    fun baseAmount(model: CalculatorOutputModel): Long = CalculatorController.computeNumericValue(model)
}

/** Turning a keyed-in entry into an amount, as the top-up screen reaches it. */
object AppendDigitAction {
    /** The amount keyed in (as CalculatorController.amountOf). */
    fun amountOf(model: CalculatorOutputModel): Long = CalculatorController.computeNumericValue(model)
}
