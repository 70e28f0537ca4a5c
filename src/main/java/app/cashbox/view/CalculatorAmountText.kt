package app.cashbox.view

import app.calculator.ui.CalculatorController
import app.common.util.MoneyFormatter
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import java.math.MathContext

/**
 * The keyed-in amount as plain decimal text (e.g. "12.5"), the form CashBoxViewModel.submitPayInOut turns
 * back into minor units with MoneyFormatter.toCents.
 */
fun CalculatorController.Companion.toAmountString(model: CalculatorOutputModel): String =
    CalculatorController.computeNumericValue(model).toBigDecimal()
        .divide(MoneyFormatter.moneyFactorBigDecimal(), MathContext.DECIMAL64)
        .stripTrailingZeros()
        .toPlainString()
