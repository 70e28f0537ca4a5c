package com.fensaren.module_common.ui.amount_input

import app.calculator.ui.CalculatorController
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/** The amount keyed into the entry (without its rounding difference), as the amount input reads it. */
fun CalculatorController.AppendDigitAction.outputAmount(model: CalculatorOutputModel): Long =
    CalculatorController.computeNumericValue(model)

/** The fixed digits kept at the end of an entry for the region (e.g. "00"), as the amount input reads it. */
fun CalculatorController.AppendDigitAction.trailingCode(regionCode: String, isInteger: Boolean): String =
    CalculatorController.formatSuffix(regionCode, isInteger)

/** Whether the entry takes whole numbers only, read as a call. */
fun CalculatorOutputModel.isInteger(): Boolean = isInteger
