/*
 * Holds one number key's label, key number and layout weight.
 */
package com.fensaren.module_common.calculator.model

data class CalculatorNumberModel(
    val text: String = "",
    val keyboardNumber: Int,
    val weight: Float = 1f
)
