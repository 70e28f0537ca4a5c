/*
 * Backs a numeric keypad that fills four card fields (card number, expiry date, CVV, zip code),
 * one field active at a time, with a per-field length counter kept next to each value. Digit,
 * backspace and clear edit only the active field. Most entry points launch on viewModelScope, so
 * their changes land after the call returns, while intReset and resetValues update at once. Input
 * is ignored until a field is made active, because the active index starts at None.
 */
package com.fensaren.module_checkout.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.module_checkout.model.NumericInputValuesIndex
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NumericInputViewModel : ViewModel() {
    /**
     * Text typed per field; it stays empty until resetValues fills all four keys.
     */
    private val inputValues = MutableStateFlow<Map<NumericInputValuesIndex, String>>(emptyMap())
    private val activeInputIndex = MutableStateFlow(NumericInputValuesIndex.None)
    /**
     * Per-field counters; before a reset the keys are missing and increments fall back to 0.
     */
    private val inputLengths = MutableStateFlow<Map<NumericInputValuesIndex, Int>>(emptyMap())

    /**
     * 重置状态
     */
    fun clearAll() {
        viewModelScope.launch {
            resetValues()
        }
    }

    /** Resets every field at once (the page starts with an empty card entry). */
    fun intReset() = resetValues()

    fun getInputValues(): StateFlow<Map<NumericInputValuesIndex, String>> = inputValues

    fun getActiveInputIndex() = activeInputIndex

    fun resetValues() {
        inputValues
            .update {
                mapOf(
                    NumericInputValuesIndex.CardNumber to "",
                    NumericInputValuesIndex.ExpDate to "",
                    NumericInputValuesIndex.CVV to "",
                    NumericInputValuesIndex.ZipCode to ""
                )
            }
        inputLengths.update {
            mapOf(
                NumericInputValuesIndex.CardNumber to 0,
                NumericInputValuesIndex.ExpDate to 0,
                NumericInputValuesIndex.CVV to 0,
                NumericInputValuesIndex.ZipCode to 0,
            )
        }
    }


    /**
     * The default index is read at call time, so leaving it out targets whichever field is active
     * then.
     */
    fun setInputLength(index: NumericInputValuesIndex = activeInputIndex.value, length: Int) {
        inputLengths.update { it.toMutableMap().also { map -> map[index] = length } }
    }

    /**
     * 设置当前激活的输入字段索引
     */
    fun setActiveInputIndex(index: NumericInputValuesIndex) {
        viewModelScope.launch {
            // The counter of the field being left is zeroed, while its text in inputValues is
            // kept.
            setInputLength(activeInputIndex.value, 0)
            activeInputIndex.value = index
        }
    }

    /**
     * 处理数字键输入
     */
    fun inputNumber(number: Int) {
        // Anything other than a single digit is dropped before any coroutine launches.
        if (number !in 0..9) return

        viewModelScope.launch {
            val activeIndex = activeInputIndex.value
            if (activeIndex == NumericInputValuesIndex.None) return@launch

            val currentValue = inputValues.value[activeIndex] ?: ""
            val newValue = currentValue + number.toString()
            val maxLength = activeIndex.maxLength

            // Digits past the field's maxLength are discarded; for example, with maxLength 3, "12"
            // plus 3 becomes "123", but a further 4 is ignored.
            if (newValue.length <= maxLength) {
                inputValues.update {
                    it.toMutableMap().also { map ->
                        map[activeIndex] = newValue
                    }
                }
                // The counter grows by one for each accepted digit; with no stored count it
                // becomes 0 instead.
                val nextLength = inputLengths.value[activeIndex]?.plus(1) ?: 0
                setInputLength(activeInputIndex.value, nextLength)
            }
        }
    }

    /**
     * 处理退格键
     */
    fun backspace() {
        viewModelScope.launch {
            val activeIndex = activeInputIndex.value
            if (activeIndex == NumericInputValuesIndex.None) return@launch

            inputValues.update {
                val currentValue = it[activeIndex] ?: ""
                // Backspace on an empty field leaves it empty.
                val newValue = if (currentValue.isNotEmpty()) {
                    currentValue.dropLast(1)
                } else {
                    ""
                }
                it.toMutableMap().also { map ->
                    map[activeIndex] = newValue
                }
            }

            // The counter is decremented but floored at 0, so repeated backspace keeps it at 0.
            val nextLength = inputLengths.value[activeIndex]?.minus(1)?.coerceAtLeast(0) ?: 0
            setInputLength(activeInputIndex.value, nextLength)
        }
    }

    /**
     * 清空当前输入字段
     */
    fun clear() {
        viewModelScope.launch {
            val activeIndex = activeInputIndex.value
            if (activeIndex == NumericInputValuesIndex.None) return@launch

            inputValues.update {
                it.toMutableMap().also { map ->
                    map[activeIndex] = ""
                }
            }

            // Both the text and the counter are reset, for the active field only.
            setInputLength(activeInputIndex.value, 0)
        }
    }
}
