package app.calculator.ui

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/** Amounts of a calculator entry (see [CalculatorController]). */
object CalculatorOutputHelper {
    /** The amount keyed in, without the rounding difference (diffMoney). */
    fun total(model: CalculatorOutputModel): Long = CalculatorController.computeNumericValue(model)
}
