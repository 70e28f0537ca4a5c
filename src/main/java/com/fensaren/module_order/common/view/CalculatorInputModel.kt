/*
 * Pairs a Compose-observable CalculatorOutputModel, created with isFirstInput set to true, with a
 * plain mutable isFirstSelect flag that starts false.
 */
package com.fensaren.module_order.common.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

data class CalculatorInputModel (
    val calculatorOutputModel: MutableState<CalculatorOutputModel> = mutableStateOf(CalculatorOutputModel(isFirstInput = true)),
    var isFirstSelect: Boolean = false
)
