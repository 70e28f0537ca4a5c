package com.fensaren.module_common.calculator.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.common.util.MoneyFormatter
import app.calculator.ui.Helpers

data class CalculatorOutputModel (
    var showText: MutableState<String> = mutableStateOf(""),
    var calculatorValue: MutableState<String> = mutableStateOf(""),
    var decimalPosition: MutableState<Int> = mutableStateOf(-1),
    var decimalInputIndex: Int = 0,
    var diffMoney: Long = 0,
    var solid: Boolean = true,
    var decimalPlaces: Int = MoneyFormatter.decimalPlaces,
    var isInteger: Boolean = false,
    /* 当前输入的金额是否为首次按键 */
    var isFirstPress: Boolean = true,
    ) {

    /** A new entry, with the first-key flag under the names some callers use (isNewInput, isFirstInput). */
    constructor(isNewInput: Boolean? = null, isFirstInput: Boolean? = null) : this(
        isFirstPress = isNewInput ?: isFirstInput ?: true
    )

    /** A new entry started from [input] (an empty keyboard input: nothing keyed in, first key pending). */
    constructor(input: KeyboardInputModel) : this(isFirstPress = true)

    /** Same flag as isFirstPress, as the amount input names it. */
    @set:JvmName("setFirstPressValue")
    var firstPress: Boolean
        get() = isFirstPress
        set(value) { isFirstPress = value }

    fun formatShowText(amount: Long){
        // Integer mode always passes false to the zero format, ignoring solid.
        val showZero: Boolean = if (isInteger) { false } else solid
        showText.value = when {
            // Only positive amounts get number formatting; zero and negative amounts show the zero
            // text.
            amount > 0 -> MoneyFormatter.formatNumber(amount, solid)
            else -> MoneyFormatter.formatZero(showZero)
        }
    }

    fun formatWeightShowText(amount: Long){
        showText.value = when {
            // Weights always format with true here, whereas money amounts pass solid.
            amount > 0 -> MoneyFormatter.formatWeight(amount, true)
            else -> MoneyFormatter.formatZero(solid)
        }
    }

    fun getAmount():Long{
        return Helpers.baseAmount(this) + diffMoney
    }
}
