/*
 * Copies a calculator output into new Compose states, so writes to the copy's states leave the
 * original's unchanged.
 */
@file:JvmName("CalculatorOutputModelKt")

package com.fensaren.module_common.calculator.model

import androidx.compose.runtime.mutableStateOf

fun CalculatorOutputModel.deepCopy(): CalculatorOutputModel{
    // Arguments follow the primary constructor's order, and the built-in data class copy() would
    // share the same MutableState objects.
    return CalculatorOutputModel(
        mutableStateOf(this.showText.value),
        mutableStateOf(this.calculatorValue.value),
        mutableStateOf(this.decimalPosition.value),
        this.decimalInputIndex,
        this.diffMoney,
        this.solid,
        this.decimalPlaces,
        this.isInteger,
        this.isFirstPress
    )
}
