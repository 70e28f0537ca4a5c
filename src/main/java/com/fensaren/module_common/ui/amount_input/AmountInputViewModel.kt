/*
 * Drives an on-screen amount keypad: handleInput edits the digit string of the active output
 * model, recomputes its display text and notifies the listener with the primary output. Mode 0
 * edits the primary (amount) output and any other mode edits the secondary (percentage) output.
 * The mode, limit, enabled flag, pending flag and both outputs are Compose state, so UI that reads
 * them recomposes. setOutputListener resets the limit, the enabled flag and both outputs, so it
 * belongs before input starts. applyCalculatorValue preloads a value marked pending, and the next
 * key other than done wipes it before acting.
 */
package com.fensaren.module_common.ui.amount_input

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import app.calculator.ui.CalculatorController
import app.common.util.MoneyFormatter
import app.common.util.ToastHelper
import app.payment.CalculatorPrecision
import app.util.FlavorUtil
import com.fensaren.module_common.R
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import theme.AppColors2
import java.math.BigDecimal

class AmountInputViewModel : ViewModel() {

    // 外部观察对象
    private var outputListener: ((CalculatorOutputModel) -> Unit)? = null

    // 计算器模式（0 金额 / 1 百分比）
    private val calculatorMode = mutableStateOf(0) // 默认0

    /**
     * Selects the trailing code used when inserting and deleting digits; the value "TR" also moves
     * the percent sign in front of the number.
     */
    var regionCode: String = FlavorUtil.resolveCountryCode()

    // 最大金额
    private val maxAmount = mutableStateOf(-1L) // 默认-1L

    // 主输出对象
    private val primaryOutput = mutableStateOf(CalculatorOutputModel())

    // 是否为回显值
    private val pendingInput: MutableState<Boolean> = mutableStateOf(false)

    //小费输出对象
    private val secondaryOutput = mutableStateOf(CalculatorOutputModel(decimalPlaces = 2))

    // 是否可用
    private val enabled = mutableStateOf(true)

    /**
     * Digit-only layout whose last row is "0" then "00"; code 100 is routed to appendDoubleZero by
     * handleKeyPress.
     */
    private val numberPad = listOf(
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
        ),
        listOf(
            CalculatorNumberModel("0", 0),
            CalculatorNumberModel("00", 100)
        )
    )

    fun getPrimaryOutput():CalculatorOutputModel = primaryOutput.value


    fun isEnabled():Boolean = enabled.value

    fun getMaxAmount():Long = maxAmount.value

    fun getNumberPad():List<List<CalculatorNumberModel>> = numberPad

    /**
     * Returns the layout that ends with "00", "0" and delete (special code 103); keypadRows is
     * declared lower down but is already set once construction finishes.
     */
    fun getKeypadRows():List<List<Any?>> = keypadRows

    /**
     * Stores the Long as the raw digit string, parses it with the model's decimal position and
     * reformats the display; the passed model is mutated and returned, not a new one.
     */
    fun applyValue(
        calculatorValue: Long,
        calculatorOutputModel: CalculatorOutputModel,
    ):CalculatorOutputModel{
        calculatorOutputModel.apply {
            calculatorValue.toString().also { this.calculatorValue.value = it }
            val argumentValue =
                CalculatorPrecision.parseAmount(calculatorOutputModel.calculatorValue.value, calculatorOutputModel.decimalPosition.value.toInt())
            formatShowText(argumentValue)
        }
        return calculatorOutputModel
    }

    fun setSecondaryOutput(model: CalculatorOutputModel) {
        secondaryOutput.value = model
    }

    fun getSecondaryOutput():CalculatorOutputModel = secondaryOutput.value


    // 键盘布局：3x3数字 + “00”、“0”、删除
    private val keypadRows: List<List<Any?>> = listOf(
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
        ),
        listOf(
            CalculatorNumberModel("00", 100),
            CalculatorNumberModel("0", 0),
            CalculatorSpecialModel(103, icon = R.drawable.ic_back_clear)
        )
    )

    // 103 删除，104 清空，199 完成
    private val specialKeys: List<CalculatorSpecialModel> = listOf(
        CalculatorSpecialModel(103, icon = R.drawable.ic_back_clear),
        CalculatorSpecialModel(104, text = R.string.calculator_clear, icon = R.drawable.ic_clear_to_zero),
        CalculatorSpecialModel(199, backgroundColor = AppColors2.primaryColor(), contentColor = Color.White, text = R.string.calculator_done, icon = R.drawable.ic_checkout_complete, iconPaddingDp = 2f),
    )

    fun getSpecialKeys(): List<CalculatorSpecialModel> {
        return specialKeys
    }

    fun getCalculatorMode(): Int = calculatorMode.value

    /**
     * Any mode other than 0 selects the secondary output, not only mode 1.
     */
    fun getActiveOutput():CalculatorOutputModel = if (getCalculatorMode() == 0) getPrimaryOutput() else getSecondaryOutput()


    /**
     * Besides storing the listener, re-enables input, removes the max limit and replaces both
     * outputs with fresh models; the calculator mode and the pending flag are left unchanged.
     */
    fun setOutputListener(
        listener: ((CalculatorOutputModel) -> Unit)? = null,
    ) {
        this.outputListener = listener

        setEnabled(true)
        setMaxAmountValue(-1L)
        //大小费都要重置
        setPrimaryOutput(CalculatorOutputModel())
        setSecondaryOutput(CalculatorOutputModel(decimalPlaces = 2))

    }

    fun isPendingInput():Boolean = pendingInput.value

    fun handleInput(
        inputType: Int,
        code: Int,
        keyboardText: String = "",
        onValue: ((Long) -> Unit)? = null,
    ) {
        // Taken before clearAll runs; clearAll resets the primary model in place, so in mode 0
        // this reference sees the cleared state.
        val model = getActiveOutput()
        // 回显状态下，除完成键外先清空
        if (isPendingInput() && code != 199) {
            clearAll()
        }
        // 1 为数字键，其余为功能键
        if (inputType == 1) {
            handleKeyPress(code, model, keyboardText) //插入数字
        } else {
            handleSpecialKey(code, model, onValue)
        }
        // Fires after every key, including special keys and mode 1 input, and always passes the
        // primary output.
        outputListener?.invoke(getPrimaryOutput())
    }

    private fun handleKeyPress(key: Int, model: CalculatorOutputModel, text: String) {
        val calculatorValue = model.calculatorValue.value
        // Code 0 only appends after existing input, so a leading zero is refused; 1–9 go in before
        // the trailing code; 100 appends two zeros one at a time.
        when (key) {
            0 -> {
                appendDigit(model, calculatorValue, text)
            }

            1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                replaceTrailing(model, calculatorValue, text)
            }

            100 -> {
                appendDoubleZero(model)
            }
        }
        //数字展示
        updateShowText(model)
    }

    private fun handleSpecialKey(key: Int, model: CalculatorOutputModel, onValue: ((Long) -> Unit)? = null) {
        val calculatorValue = model.calculatorValue.value
        when (key) {
            // Clears only the active model; unlike clearAll, it keeps the mode and the pending
            // flag.
            104 -> {
                model.apply {
                    showText.value = ""
                    this.calculatorValue.value = ""
                    decimalInputIndex = 0
                    diffMoney = 0
                }
            }

            103 -> {
                deleteLastDigit(model)
                updateShowText(model)
            }

            199 -> {
                // The amount handed out is the controller's amount for the model plus diffMoney,
                // which 104 and clearAll reset to 0.
                val currentValue = CalculatorController.AppendDigitAction.outputAmount(model) + model.diffMoney
                // The limit applies only when it is positive. With max 5000 and a current value of
                // 6000, the toast shows and onValue is skipped, but handleInput still notifies the
                // listener.
                if (currentValue > getMaxAmount() && getMaxAmount() > 0L) {
                    ToastHelper.showErrorFormatted(
                        R.string.tips_should_less_than,
                        MoneyFormatter.formatMoney(getMaxAmount())
                    )
                    return
                }
                onValue?.invoke(currentValue)
            }

        }
    }

    fun setEnabled(value: Boolean) {
        enabled.value = value
    }

    private fun setPrimaryOutput(model: CalculatorOutputModel) {
        primaryOutput.value = model
    }

    private fun deleteLastDigit(model: CalculatorOutputModel) {
        // 按地区与是否整数取尾码
        val trailingCode = CalculatorController.AppendDigitAction.trailingCode(regionCode, model.isInteger())
        // Removes the character just before the trailing code. With a two-character code T, "53T"
        // has length 4 and index 4-1-2=1, so "3" is removed and "5T" remains. For "5T" the index
        // is 0, so the else branch empties the whole string, T included.
        if (model.calculatorValue.value.length - 1 - trailingCode.length > 0) {
            model.calculatorValue.value = model.calculatorValue.value.filterIndexed { index, _ ->
                index != model.calculatorValue.value.length - 1 - trailingCode.length
            }
        } else {
            model.calculatorValue.value = ""
        }
    }

    //输入数字
    private fun appendDigit(model: CalculatorOutputModel, calculatorValue: String, key: String) {
        // Allows at most decimalPlaces + 10 characters, for example 12 for the two-place secondary
        // output; an empty value stays empty, which blocks leading zeros.
        val maxLengthLimit = model.decimalPlaces + 10
        if (calculatorValue.length < maxLengthLimit && calculatorValue.length > 0) {
            model.calculatorValue.value += key
        }
    }

    //输入00
    private fun appendDoubleZero(model: CalculatorOutputModel) {
        // Each call rereads the value, so the second zero sees the first and is dropped if the
        // first one reached the length limit.
        appendDigit(model, model.calculatorValue.value, "0")
        appendDigit(model, model.calculatorValue.value, "0")
    }

    //控制尾码相关
    private fun replaceTrailing(model: CalculatorOutputModel, calculatorValue: String, key: String) {
        // 按地区与是否整数取尾码
        val trailingCode = CalculatorController.AppendDigitAction.trailingCode(regionCode, model.isInteger())
        val maxLengthLimit = model.decimalPlaces + 10
        // A non-empty value is expected to end with the trailing code, which is cut off, followed
        // by the new digit and then the code again. With code T, pressing 5 on an empty value
        // gives "5T", and pressing 3 next gives "53T".
        if (calculatorValue.length < maxLengthLimit) {
            if (calculatorValue.length > 0) {
                model.calculatorValue.value = calculatorValue.substring(
                    0, calculatorValue.length - trailingCode.length
                ) + key + trailingCode
            } else {
                model.calculatorValue.value = calculatorValue + key + trailingCode
            }
        }
    }

    private fun updateShowText(model: CalculatorOutputModel) {
        if (model.calculatorValue.value.isNotEmpty()) {
            // The raw string is parsed with the model's decimal position before the display text
            // is formatted.
            val moneyValue =
                CalculatorPrecision.parseAmount(model.calculatorValue.value, model.decimalPosition.value.toInt())
            model.formatShowText(moneyValue)

            if (getCalculatorMode() == 1) {
                // Percent mode caps at 100 scaled by the money factor. Above that, the raw value
                // becomes "100" plus zeroPlaces and the text becomes "100", overriding what
                // formatShowText wrote.
                if (moneyValue > BigDecimal.valueOf(100L).multiply(MoneyFormatter.moneyFactorBigDecimal()).toLong()) {
                    model.apply {
                        calculatorValue.value = "100" + MoneyFormatter.zeroPlaces()
                        showText.value = "100"
                    }
                }
                // The percent sign is appended for every region except "TR", where it is prefixed,
                // so a capped value shows "100%" or "%100".
                if (regionCode != "TR") model.showText.value = model.showText.value + "%" // 土耳其百分号前置
                else model.showText.value = "%" + model.showText.value
            } else if (getCalculatorMode() == 0 && getMaxAmount() > 0L && moneyValue > getMaxAmount()) {
                // In amount mode a positive limit clamps the typed value: with max 5000, a parsed
                // 6000 rewrites the model to 5000.
                applyDirectValue(getMaxAmount(), model)
            }
        } else {
            model.showText.value = ""
        }
    }

    fun setMaxAmount(maxAmount: Long?) {
        // Null, zero and negative values all map to -1, which every limit check treats as no limit
        // because each check requires a positive max.
        val amount = if (maxAmount != null && maxAmount > 0L) {
            maxAmount
        } else {
            -1L
        }
        setMaxAmountValue(amount)
    }


    fun setCalculatorMode(mode: Int) {
        this.calculatorMode.value = mode
    }

    private fun setPendingInput(value: Boolean) {
        pendingInput.value = value
    }

    fun applyCalculatorValue(
        calculatorValue: Long?,
    ) {

        // Only a positive value is preloaded and marked pending; null or zero clears the primary
        // output and returns to mode 0.
        if (calculatorValue != null && calculatorValue > 0L) {
            setPendingInput(true) // 标记为已输入
            setPrimaryOutput(applyValue(calculatorValue, getPrimaryOutput()))
        } else {
            clearAll()
        }
        outputListener?.invoke(getPrimaryOutput())
    }


    private fun clearAll() {
        // Mutates the existing primary model instead of replacing it, so references already taken
        // see the reset; it also returns to amount mode and drops the pending flag.
        getPrimaryOutput().apply {
            showText.value = ""
            calculatorValue.value = ""
            decimalInputIndex = 0
            diffMoney = 0
        }
        setCalculatorMode(0)
        setPendingInput(false)
    }

    fun applyDirectValue(
        calculatorValue: Long,
        model: CalculatorOutputModel,
    ) {
        model.apply {
            // The Long is stored as the raw string and formatted directly, without the parseAmount
            // step that applyValue and updateShowText use.
            this.calculatorValue.value = calculatorValue.toString()
            firstPress = true
            formatShowText(calculatorValue)
        }
    }

    fun setMaxAmountValue(value: Long) {
        this.maxAmount.value = value
    }
}
