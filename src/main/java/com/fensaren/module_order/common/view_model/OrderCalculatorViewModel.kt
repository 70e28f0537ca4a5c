/*
 * Edits the amount text of the active calculator on an OrderBaseViewModel in response to key
 * presses. Outside pre-auth weight entry, it works with a format suffix from
 * CalculatorController.helpers. onKeyboardInput is the entry point: it picks the output model from
 * calculatorState2, weightCalculatorState or calculatorState, then sends number keys to
 * onKeyPressed and control keys to onControlKey. Edits change calculatorValue, decimalPosition and
 * decimalInputIndex on CalculatorOutputModel, and updateShowText turns the result into the
 * displayed text through CalculatorPrecision. The firstSelect flag on the active
 * CalculatorInputModel makes the first digit replace the existing value.
 */
package com.fensaren.module_order.common.view_model

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import app.calculator.ui.CalculatorController
import theme.AppColors2
import com.fensaren.module_checkout.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import extensions.orFalse
import app.payment.CalculatorPrecision
import app.util.FlavorUtil

/**
 * Calculator state manager for OrderBaseViewModel.
 *
 * Handles digit input, backspace, clear and amount confirmation.
 */
class OrderCalculatorViewModel : ViewModel() {

    /**
     * Passed to every formatSuffix call here, so changing it alters the suffix used by later
     * edits.
     */
    var countryCode: String = FlavorUtil.resolveCountryCode()

    /** Calculator button rows */
    val rows: List<List<Any>> = listOf(
        listOf(
            CalculatorNumberModel("1", 1),
            CalculatorNumberModel("2", 2),
            CalculatorNumberModel("3", 3)
        ),
        listOf(
            CalculatorNumberModel("4", 4),
            CalculatorNumberModel("5", 5),
            CalculatorNumberModel("6", 6)
        ),
        listOf(
            CalculatorNumberModel("7", 7),
            CalculatorNumberModel("8", 8),
            CalculatorNumberModel("9", 9)
        ), listOf(
            CalculatorSpecialModel(
                103, // delete
                0,
                0,
                0,
                0,
                0,
                R.drawable.ic_back_clear
            ),
            CalculatorNumberModel("0", 0),
            CalculatorSpecialModel(
                105, // enter
                AppColors2.primaryColor(),
                Color.White.value.toLong(),
                0,
                0,
                R.string.calculator_done,
                R.drawable.ic_checkout_complete,
                2f
            )
        )
    )

    /**
     * Removes the digit just before the suffix; in decimal mode it removes the digit at the
     * cursor, steps the cursor back and leaves decimal mode once it drops below zero.
     */
    fun deleteDigit(output: CalculatorOutputModel, isPreAuthDone: Boolean = false) {
        // Values typed while isPreAuthDone carry no suffix (see appendDigit).
        val suffix = if (isPreAuthDone) "" else CalculatorController.helpers.formatSuffix(countryCode, output.isInteger)
        if (output.decimalPosition.value < 0) {
            // With an empty suffix and value "123", idx is 2 and the result is "12"; a single
            // digit gives idx 0, so it resets instead.
            val idx = output.calculatorValue.value.length - 1 - suffix.length
            if (idx > 0) {
                output.calculatorValue.value = output.calculatorValue.value.filterIndexed { i, _ -> i != idx }
            } else {
                // Calls formatSuffix directly, so even in pre-auth mode the reset value is the
                // formatted suffix.
                output.calculatorValue.value = CalculatorController.helpers.formatSuffix(countryCode, output.isInteger)
            }
        } else {
            // Example: decimalPosition 3, empty suffix and decimalInputIndex 1 give idx 3; the
            // index then drops to 0, keeping decimal mode for one more delete.
            val idx = output.decimalPosition.value - 1 - suffix.length + output.decimalInputIndex
            --output.decimalInputIndex
            if (output.decimalInputIndex < 0)
                output.decimalPosition.value = -1
            if (idx > 0) {
                output.calculatorValue.value = output.calculatorValue.value.filterIndexed { i, _ -> i != idx }
            } else if (output.decimalPosition.value < 0)
                output.calculatorValue.value = ""
            else
                output.calculatorValue.value = suffix
        }
    }

    fun insertAtCursor(output: CalculatorOutputModel, c: String, decimalInputNull: () -> Unit) {
        // Inserting at the cursor needs a non-empty suffix; otherwise the caller's
        // decimalInputNull fallback runs.
        if (CalculatorController.helpers.formatSuffix(countryCode, output.isInteger).isNotEmpty()) {
            try {
                // Once decimalInputIndex reaches decimalPlaces, further digits are ignored.
                if (output.decimalInputIndex < output.decimalPlaces) {
                    // Example: decimalPosition 3, a two-character suffix and index 0 insert at
                    // position 1.
                    val index =
                        output.decimalPosition.value - CalculatorController.helpers.formatSuffix(
                            countryCode,
                            output.isInteger
                        ).length + output.decimalInputIndex
                    // Equal start and end make replaceRange insert; an out-of-range index throws,
                    // and the catch logs it and drops the keypress.
                    output.calculatorValue.value =
                        output.calculatorValue.value.replaceRange(index, index, c)
                    ++output.decimalInputIndex
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            decimalInputNull()
        }
    }

    /**
     * Used for the 0 key and double zero; it adds the digit at the very end of the string, after
     * any suffix.
     */
    fun appendDigit(viewModel: OrderBaseViewModel, output: CalculatorOutputModel, text: String, c: String) {
        val suffix = if (viewModel.isPreAuthDone) "" else CalculatorController.helpers.formatSuffix(countryCode, output.isInteger)
        // Checks pre-auth first, then paymentInProgress; a null state throws at the !! below.
        val value = if (viewModel.isPreAuthDone) {
            viewModel.weightCalculatorState.value as CalculatorInputModel?
        } else if (viewModel.paymentInProgress) {
            (viewModel.calculatorState2.value as CalculatorInputModel?)
        } else {
            (viewModel.calculatorState.value as CalculatorInputModel?)
        }
        val firstSelect = value!!.firstSelect
        // The first key after selection replaces the whole value with the digit and suffix.
        if (firstSelect) {
            value.firstSelect = false
            output.calculatorValue.value = "$c$suffix"
        } else {
            // Example: with decimalPlaces 2 the limit is 12, so digits are added only while the
            // text has 1 to 11 characters; an empty text drops the digit.
            val maxLen = output.decimalPlaces + 10
            if (text.length < maxLen && text.isNotEmpty()) {
                if (output.decimalPosition.value < 0) {
                    output.calculatorValue.value += c
                } else {
                    insertAtCursor(output, c) {
                        output.calculatorValue.value += c
                    }
                }
            }
        }
    }

    /**
     * Each call re-reads calculatorValue, so the second zero sees the first; with firstSelect set,
     * the first call replaces the value and the second appends.
     */
    fun appendDoubleZero(viewModel: OrderBaseViewModel, output: CalculatorOutputModel) {
        appendDigit(viewModel, output, output.calculatorValue.value, "0")
        appendDigit(viewModel, output, output.calculatorValue.value, "0")
    }

    fun onKeyPressed(viewModel: OrderBaseViewModel, keyCode: Int, output: CalculatorOutputModel, keyboardText: String) {
        // Read before any edit and passed to the append methods; key codes outside 0, 1..9 and 100
        // change nothing but still refresh the display.
        val text = output.calculatorValue.value
        when (keyCode) {
            in 1..9 -> appendDigitWithSuffix(viewModel, output, text, keyboardText)
            // double zero
            100 -> appendDoubleZero(viewModel, output)
            0 -> appendDigit(viewModel, output, text, keyboardText)
        }
        updateShowText(viewModel, output)
    }

    fun updateShowText(viewModel: OrderBaseViewModel, output: CalculatorOutputModel) {
        if (output.calculatorValue.value.isNotEmpty()) {
            val amount = CalculatorPrecision.toScaledLong(
                output.calculatorValue.value,
                output.decimalPosition.value
            )
            // Only payment, cancel or pre-auth modes reformat; in any other mode showText keeps
            // its previous value.
            if (viewModel.paymentInProgress || viewModel.cancelInProgress)
                output.formatShowText(amount)
            else if (viewModel.isPreAuthDone)
                output.formatWeightShowText(amount)
        } else {
            // An empty value shows "0" rather than a blank.
            output.showText.value = "0"
        }
    }

    fun onControlKey(viewModel: OrderBaseViewModel, keyCode: Int, output: CalculatorOutputModel, onAmountConfirmed: ((String) -> Unit)?) {
        val text = output.calculatorValue.value
        when (keyCode) {
            // delete
            103 -> {
                deleteDigit(output, viewModel.isPreAuthDone)
                updateShowText(viewModel, output)
            }

            // clear
            104 -> {
                // Clear resets value, display and decimal state but leaves firstSelect unchanged,
                // and sets showText to empty rather than "0".
                output.calculatorValue.value = ""
                output.showText.value = ""
                output.decimalPosition.value = -1
                output.decimalInputIndex = 0
            }

            // enter
            105 -> {
                // Without a callback, enter does nothing; otherwise the scaled Long is passed on
                // as a string.
                if (onAmountConfirmed != null) {
                    val amount = CalculatorPrecision.toScaledLong(
                        output.calculatorValue.value,
                        output.decimalPosition.value
                    )
                    onAmountConfirmed.invoke(amount.toString())
                }
            }
        }
    }

    fun onKeyboardInput(
        inputType: Int,
        viewModel: OrderBaseViewModel,
        keyCode: Int,
        keyboardText: String = "",
        onAmountConfirmed: ((String) -> Unit)? = null
    ) {
        // Resolve output model from the active calculator state
        val output = when {
            // paymentInProgress takes priority over isPreAuthDone here; a null state throws on the
            // !!.
            viewModel.paymentInProgress ->
                (viewModel.calculatorState2.value as CalculatorInputModel?)!!.calculatorOutputModel.value
            viewModel.isPreAuthDone ->
                (viewModel.weightCalculatorState.value as CalculatorInputModel?)!!.calculatorOutputModel.value
            else ->
                (viewModel.calculatorState.value as CalculatorInputModel?)!!.calculatorOutputModel.value
        }

        // Zero decimal places force integer formatting; nothing here sets isInteger back to false.
        if (output.decimalPlaces == 0) output.isInteger = true

        // 1: number key, otherwise control key
        if (inputType == 1) {
            onKeyPressed(viewModel, keyCode, output, keyboardText)
        } else {
            onControlKey(viewModel, keyCode, output, onAmountConfirmed)
        }
    }

    /**
     * Main path for digits 1 to 9: inserts the digit before the suffix, or at the cursor in
     * decimal mode.
     */
    fun appendDigitWithSuffix(
        viewModel: OrderBaseViewModel,
        output: CalculatorOutputModel,
        text: String,
        c: String
    ) {
        val suffix = if (viewModel.isPreAuthDone) "" else CalculatorController.helpers.formatSuffix(countryCode, output.isInteger)
        val maxLen = output.decimalPlaces + 10
        val value = if (viewModel.isPreAuthDone) {
            viewModel.weightCalculatorState.value as CalculatorInputModel?
        } else if (viewModel.paymentInProgress) {
            (viewModel.calculatorState2.value as CalculatorInputModel?)
        } else {
            (viewModel.calculatorState.value as CalculatorInputModel?)
        }
        // Checked first, so at the limit even a firstSelect replacement is blocked.
        if (text.length >= maxLen) return

        if (output.decimalPosition.value < 0) {
            if (text.isNotEmpty()) {
                if (value!!.firstSelect.orFalse()) {
                    value.firstSelect = false
                    output.calculatorValue.value = "$c$suffix"
                } else {
                    // Strips the suffix and re-adds it after the new digit; with the empty
                    // pre-auth suffix, "12" becomes "123".
                    val base = text.substring(0, text.length - suffix.length)
                    output.calculatorValue.value = "$base$c$suffix"
                }
            } else {
                value!!.firstSelect = false
                output.calculatorValue.value = "$text$c$suffix"
            }
        } else {
            // A first key in decimal mode leaves decimal mode and restarts with just the digit.
            if (value!!.firstSelect.orFalse()) {
                value.firstSelect = false
                output.decimalPosition.value = -1
                output.decimalInputIndex = 0
                output.calculatorValue.value = "$c$suffix"
            } else {
                // Runs only when formatSuffix gives no suffix, so suffix is empty too and the
                // digit is appended to text.
                insertAtCursor(output, c) {
                    value.firstSelect = false
                    output.calculatorValue.value = "$text$c$suffix"
                }
            }
        }
    }
}
