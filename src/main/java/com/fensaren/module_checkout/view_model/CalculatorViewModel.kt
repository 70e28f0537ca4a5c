/*
 * Drives a checkout keypad by editing one of several calculator output models: the main amount,
 * the amount and percent models, the two additional-charge slices, the split count and the split
 * percent. Each model keeps a raw digit string, a decimal position and display text. A key press
 * first picks its target model from the payment-selection flag, the BillViewModel input type,
 * selectedMode and calcMode. Digit keys then go through dispatchDigitAction, which ends in
 * applyFormatting to refresh the display and clamp the value. Function keys go through
 * dispatchKeyAction, where done (105) commits the value to BillViewModel and then clears models
 * and resets selectedMode, calcMode and maxAmount. Because the routing reads that shared mode
 * state, callers must set the mode and the limit before keys arrive.
 */
package com.fensaren.module_checkout.view_model

import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calculator.ui.CalculatorController
import com.fensaren.data.checkout.fee.model.getDiscount
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_common.calculator.model.CalculatorNumberModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_common.calculator.model.deepCopy
import ext.isTrue
import app.util.FlavorUtil
import java.math.BigDecimal
import kotlinx.coroutines.launch
import app.payment.CalculatorPrecision
import theme.colorPrimary
import theme.colorPrimaryPressed
import app.common.util.MoneyFormatter
import app.common.util.StringResUtils
import app.common.util.ToastHelper

/**
 * The repository is used only to load recommended values. All other keypad state sits in Compose
 * state holders, so the UI recomposes when a mode, limit or model field changes.
 */
class CalculatorViewModel(
    private val repository: CheckoutRepository
) : ViewModel() {

    /**
     * Holds the tag set by initInput, or the raw value of a discount whose done press needs
     * confirmation. Both paths overwrite it, and getLastInput reads it back.
     */
    internal var lastInput: String = ""
    /**
     * Set together with lastInput when the discount confirm dialog flag is raised. It stays null
     * until then, and nothing in this class clears it.
     */
    internal var pendingModel: CalculatorOutputModel? = null

    /**
     * Input is enabled only when MoneyFormatter reports the special region. isRecommendEnabled
     * depends on that flag, so this should run before the recommendation row is shown.
     */
    fun initInputEnabled() {
        setInputEnabled(MoneyFormatter.isSpecialRegion)
    }

    /**
     * The JvmName annotations give the generated accessors names that do not collide with the
     * explicit getCalcMode and setCalcMode functions below. Zero routes keys to getCurrentModel
     * and any other value to getActiveModel. Only the value 1, together with a selected mode,
     * turns on the percent clamp in applyFormatting.
     */
    @get:JvmName("calcModeValue") @set:JvmName("calcModeValue") var calcMode by mutableStateOf(0)      // 计算引擎模式: 0=金额, 1=百分比

    /**
     * Starts with four default values. fetchRecommendedList empties it and refills it only when
     * the repository returns exactly four entries.
     */
    private val recommendList = mutableStateListOf("100", "200", "300", "400")
    /**
     * Indexes payTempLabels when a charge is committed. Index 3 takes the custom reason from
     * BillViewModel instead, and clearAllModels puts the index back to 0.
     */
    @get:JvmName("payTempIndexValue") @set:JvmName("payTempIndexValue") var payTempIndex by mutableStateOf(0)  // 费用临时索引

    /**
     * The ids 103, 104 and 105 are the cases dispatchKeyAction switches on. The done key gets
     * weight 2 so it spans two cells of the column.
     */
    private val specialKeysDefault = listOf(
        CalculatorSpecialModel(keyId = 103, iconRes = R.drawable.ic_calculator_delete),
        CalculatorSpecialModel(keyId = 104, textRes = R.string.bill_discount_clear),
        CalculatorSpecialModel(keyId = 105, backgroundColor = colorPrimary, contentColor = Color.White, pressedColor = colorPrimaryPressed, textRes = R.string.calculator_done, weight = 2f)
    )

    /**
     * Swaps done for 199, the checkout key, which skips the maxAmount and input-type checks and
     * goes straight to confirmCheckout or confirmPay. Unlike the other two layouts, this
     * done-style key sets no pressed color.
     */
    private val specialKeysThird = listOf(
        CalculatorSpecialModel(keyId = 103, iconRes = R.drawable.ic_back_clear),
        CalculatorSpecialModel(keyId = 104, textRes = R.string.bill_discount_clear, iconRes = R.drawable.ic_clear_to_zero),
        CalculatorSpecialModel(keyId = 199, backgroundColor = colorPrimary, contentColor = Color.White, textRes = R.string.seat_order_check_out, iconRes = R.drawable.ic_checkout_complete, weight = 2f)
    )

    /**
     * Uses the same ids as the default layout and adds icons to the clear and done keys.
     */
    private val specialKeysAlt = listOf(
        CalculatorSpecialModel(
            keyId = 103,
            iconRes = R.drawable.ic_back_clear
        ),
        CalculatorSpecialModel(
            keyId = 104,
            textRes = R.string.bill_discount_clear,
            iconRes = R.drawable.ic_clear_to_zero
        ),
        CalculatorSpecialModel(
            keyId = 105,
            backgroundColor = colorPrimary,
            contentColor = Color.White,
            pressedColor = colorPrimaryPressed,
            textRes = R.string.calculator_done,
            iconRes = R.drawable.ic_checkout_complete,
            weight = 2f
        )
    )

    /**
     * Each entry pairs a label with a key id. The "00" key carries id 100 so dispatchDigitAction
     * sends it to appendDoubleZero rather than inputDigit.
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

    /**
     * -1 means no mode is selected. In that case getCurrentModel returns baseModel and
     * getActiveModel returns sliceTwoModel, and applyFormatting and the clear key notify
     * BillViewModel through onCalculatorInputChanged. A value of 0 selects the amount and percent
     * models, and 1 selects sliceOneModel.
     */
    private val selectedMode = mutableStateOf(-1)
    /**
     * The done key rejects amounts above this value whenever it is 0 or more. applyFormatting
     * clamps only when it is above 0, so a limit of exactly 0 refuses positive values at done
     * without clamping them while typing.
     */
    private val maxAmount = mutableStateOf(-1L)   // 最大金额
    /**
     * Read once at construction. It selects the separator passed to CalculatorController and
     * decides where the percent sign goes and how recommendations are turned into raw values.
     */
    private var countryCode = FlavorUtil.resolveCountryCode()  // 国家代码
    /**
     * Only gates isRecommendEnabled. Digit and function keys do not check it.
     */
    private val inputEnabled = mutableStateOf(true)       // 输入是否允许

    /**
     * Order matches payTempIndex. applyAdditionalCharge never uses the label at index 3 as a
     * reason, because that index takes the custom reason instead.
     */
    @get:JvmName("payTempLabelsValue") val payTempLabels = arrayOf(
        StringResUtils.getStringResource(R.string.pay_temp_damages),
        StringResUtils.getStringResource(R.string.pay_temp_special_dish),
        StringResUtils.getStringResource(R.string.pay_temp_extra_service),
        StringResUtils.getStringResource(R.string.pay_temp_fee)
    )
    private val discountModes = arrayOf(StringResUtils.getStringResource(R.string.checkout_by_amount), StringResUtils.getStringResource(R.string.checkout_by_percentage))

    // 支付选择状态
    private val inPaymentSelect = mutableStateOf(false)   // 是否在支付选择中

    /**
     * Target of amount-mode keys while selectedMode is 0. setAmountModel swaps the whole instance,
     * and getCurrentModel returns the new one from then on.
     */
    @get:JvmName("amountModelValue") @set:JvmName("amountModelValue") var amountModel by mutableStateOf(CalculatorOutputModel())
    /**
     * Two decimal places, so percent entry allows hundredths. Target of percent-mode keys while
     * selectedMode is 0.
     */
    @get:JvmName("percentModelValue") @set:JvmName("percentModelValue") var percentModel by mutableStateOf(CalculatorOutputModel(decimalPlaces = 2))
    /**
     * Read-only delegates, so the instance never changes. clearMainModel and the other clear
     * helpers reset its fields in place rather than replacing it.
     */
    @get:JvmName("baseModelValue") val baseModel by mutableStateOf(CalculatorOutputModel())
    /**
     * Amount-mode target while selectedMode is 1. clearAllModels resets it together with
     * sliceTwoModel after a charge is added.
     */
    @get:JvmName("sliceOneModelValue") val sliceOneModel by mutableStateOf(CalculatorOutputModel())
    /**
     * Percent-mode target whenever selectedMode is not 0, including when no mode is selected.
     */
    @get:JvmName("sliceTwoModelValue") val sliceTwoModel by mutableStateOf(CalculatorOutputModel())
    /**
     * Integer-only models for the split keypads. Keys reach them only through handleKeyExtended
     * and inputModel; handleKey never routes to them.
     */
    private val splitNumberModel = mutableStateOf(CalculatorOutputModel(isInteger = true))
    private val splitPercentModel = mutableStateOf(CalculatorOutputModel(isInteger = true))

    /**
     * Picks the target in this order: the payment selection's model, then getCurrentModel in
     * amount mode, otherwise getActiveModel. A null target makes the key a no-op. mode 1 sends the
     * key to digit handling, and any other mode sends it to function-key handling.
     */
    fun handleKey(
        mode: Int,
        billViewModel: BillViewModel,
        key: Int,
        keyboardText: String = "",
        currentPrice: Long = 0L,
        isQuickClick: Boolean = false,
        onUpdate: ((String) -> Unit)? = null
    ) {
        val targetModel = when {
            isInPaymentSelect() -> billViewModel.paymentSelectState().value?.calculatorOutputModel?.value
            getCalcMode() == 0 -> getCurrentModel()
            else -> getActiveModel()
        }

        targetModel?.let { model ->
            if (billViewModel.isAmountInput() && key != 105 && billViewModel.amountRecommendText().value.isNotBlank()) {
                billViewModel.amountRecommendText().value = ""
                model.calculatorValue.value = ""
                model.showText.value = ""
                model.decimalPosition.value = -1
                model.decimalInputIndex = 0
            }

            if (mode == 1) {
                dispatchDigitAction(billViewModel, key, model, keyboardText)
            } else {
                dispatchKeyAction(billViewModel, key, model, currentPrice, isQuickClick, onUpdate)
            }
        }
    }

    /**
     * Same flow as handleKey, but BillViewModel's payment-select and split input types are checked
     * before calcMode. This is the only entry point here that reaches the split models from a mode
     * flag.
     */
    fun handleKeyExtended(
        mode: Int,
        billViewModel: BillViewModel,
        key: Int,
        keyboardText: String = "",
        currentPrice: Long = 0L,
        isQuickClick: Boolean = false,
        onUpdate: ((String) -> Unit)? = null
    ) {
        val targetModel = when {
            billViewModel.isPaymentSelectInput() -> billViewModel.paymentSelectState().value?.calculatorOutputModel?.value
            billViewModel.isSplitNumberInput() -> getSplitNumberModel()
            billViewModel.isSplitPercentInput() -> getSplitPercentModel()
            getCalcMode() == 0 -> getCurrentModel()
            else -> getActiveModel()
        }

        targetModel?.let { model ->
            if (billViewModel.isAmountInput() && key != 105 && billViewModel.amountRecommendText().value.isNotBlank()) {
                billViewModel.amountRecommendText().value = ""
                model.calculatorValue.value = ""
                model.showText.value = ""
                model.decimalPosition.value = -1
                model.decimalInputIndex = 0
            }
            // Forces a model with zero decimal places to integer, so separatorFor and the split
            // checks treat its raw value as plain digits.
            if (model.decimalPlaces == 0) {
                model.isInteger = true
            }

            if (mode == 1) {
                dispatchDigitAction(billViewModel, key, model, keyboardText)
            } else {
                dispatchKeyAction(billViewModel, key, model, currentPrice, isQuickClick, onUpdate)
            }
        }
    }

    /**
     * Key 0 appends only to a non-empty value, so no leading zero is typed. Key 100 appends two
     * zeros, and keys 1 to 9 go to inputDigit. Any other key changes nothing but still refreshes
     * formatting.
     */
    internal fun dispatchDigitAction(
        viewModel: BillViewModel,
        key: Int,
        model: CalculatorOutputModel,
        value: String
    ) {
        // Snapshot taken before the edit. The helpers receive it as the pre-key string, even
        // though they write back to the model directly.
        val rawValue = model.calculatorValue.value

        // 100 为 "00" 键
        when (key) {
            0 -> appendValue(model, rawValue, value)
            100 -> appendDoubleZero(model)
            1 -> inputDigit(viewModel, model, rawValue, value)
            2 -> inputDigit(viewModel, model, rawValue, value)
            3 -> inputDigit(viewModel, model, rawValue, value)
            4 -> inputDigit(viewModel, model, rawValue, value)
            5 -> inputDigit(viewModel, model, rawValue, value)
            6 -> inputDigit(viewModel, model, rawValue, value)
            7 -> inputDigit(viewModel, model, rawValue, value)
            8 -> inputDigit(viewModel, model, rawValue, value)
            9 -> inputDigit(viewModel, model, rawValue, value)
        }

        // Runs for every key, so showText and the onCalculatorInputChanged notice stay in step
        // with the raw value.
        applyFormatting(viewModel, model)
    }

    internal fun dispatchKeyAction(
        viewModel: BillViewModel,
        key: Int,
        model: CalculatorOutputModel,
        currentPrice: Long,
        isQuickClick: Boolean,
        onUpdate: ((String) -> Unit)?
    ) {
        // Most done branches use this snapshot. The callback branch rereads the model instead,
        // because it may first fill in currentPrice.
        val rawValue = model.calculatorValue.value
        // 快速点击时只响应结账键
        if (isQuickClick && key != 199) return

        // 103=删除, 104=清空, 105=确认, 199=结账
        when (key) {
            // Formatting must follow the delete, because deleteLastDigit touches only the raw
            // value and the decimal state.
            103 -> {
                deleteLastDigit(model)
                applyFormatting(viewModel, model)
            }
            // Clearing skips applyFormatting and blanks showText by hand. It notifies
            // BillViewModel under the same rule applyFormatting uses, namely only when no mode is
            // selected.
            104 -> {
                model.calculatorValue.value = ""
                model.showText.value = ""
                model.decimalPosition.value = -1
                model.decimalInputIndex = 0
                if (getSelectedMode() < 0) {
                    viewModel.onCalculatorInputChanged()
                }
            }
            105 -> {
                when {
                    // There are three outcomes. A directly applicable discount is confirmed at
                    // once, and an empty value clears the discount and resets the keypad. Anything
                    // else is stored in lastInput and pendingModel and only raises the dialog
                    // flag, so nothing is committed here.
                    viewModel.isDiscountInput() -> {
                        if (viewModel.canApplyDiscountDirectly()) {
                            viewModel.setDataChanged(true)
                            confirmDiscount(viewModel, rawValue, model)
                            viewModel.discountState().saveDiscountCalculatorOutputModel = model.deepCopy()
                        } else if (rawValue.isEmpty()) {
                            viewModel.setDataChanged(true)
                            viewModel.clearDiscount()
                            viewModel.recalculate(FlavorUtil.resolveCountryCode())
                            resetCalculator(viewModel)
                        } else {
                            // lastInput and pendingModel are read through getLastInput and
                            // getPendingModel. They are overwritten on the next such press or by
                            // initInput.
                            lastInput = rawValue
                            pendingModel = model
                            viewModel.showDiscountConfirmDialog().value = true
                        }
                    }
                    viewModel.isAdditionalChargeInput() -> applyAdditionalCharge(viewModel, rawValue, model)
                    // Converts the raw digits and decimal position into an amount through
                    // BillViewModel.calculateAmount. The amount is committed only if it is 0 or
                    // more, after the maxAmount check.
                    viewModel.isAmountInput() -> {
                        if (rawValue.isNotEmpty()) {
                            val value = model.calculatorValue.value
                            val decimalPosition = model.decimalPosition.value
                            val amount = viewModel.calculateAmount(
                                "amount",
                                value,
                                decimalPosition
                            )
                            // A maxAmount below 0 (its reset value is -1) sets no limit. The early
                            // return keeps the input so it can be
                            // corrected.
                            if (getMaxAmount() >= 0 && amount > getMaxAmount()) {
                                ToastHelper.showErrorFormatted(R.string.tips_should_less_than, MoneyFormatter.formatMoney(getMaxAmount()))
                                return
                            }
                            if (amount >= 0L) {
                                viewModel.setDataChanged(true)
                                // A blank recommendation text means the user typed the amount, so
                                // it is applied as "amount" with its own digits as the label.
                                // Otherwise it is applied as "percent", labelled with the
                                // recommendation text.
                                val isAmountMode = viewModel.amountRecommendText().value.isBlank()
                                viewModel.applyAmountInput(
                                    amount,
                                    if (isAmountMode) "amount" else "percent",
                                    viewModel.amountRecommendText().value.ifBlank { amount.toString() }
                                )
                                // Clears baseModel, whichever model was edited, and puts calcMode
                                // back to 0.
                                clearMainModel()
                                viewModel.amountRecommendText().value = ""
                            }
                            // Recalculation and resetForSplit run even when a negative amount was
                            // not applied, so the amount keypad closes either way. resetForSplit
                            // leaves calcMode untouched.
                            viewModel.recalculate(FlavorUtil.resolveCountryCode())
                            resetForSplit(viewModel)
                            // Only a non-empty input target gets the confirmed amount passed on,
                            // and it receives the value even if it was negative.
                            if (viewModel.amountInputTarget().isNotEmpty()) {
                                viewModel.onAmountInputConfirmed(amount)
                            }
                        } else {
                            ToastHelper.showInfoRes(R.string.tips_should_not_empty)
                        }
                    }
                    // An empty entry falls back to currentPrice. For example, a price of 1500
                    // makes the raw value "1500", and that string is then converted with the
                    // model's existing decimal position.
                    viewModel.isAmountCallbackInput() -> {
                        if (rawValue.isEmpty()) {
                            model.calculatorValue.value = currentPrice.toString()
                        }
                        val moveTo = viewModel.calculateAmount(
                            "amount",
                            model.calculatorValue.value,
                            model.decimalPosition.value
                        )
                        // The same limit rule as the amount branch. Returning here leaves the
                        // value in place and skips the callback and onUpdate.
                        if (getMaxAmount() >= 0 && moveTo > getMaxAmount()) {
                            ToastHelper.showErrorFormatted(R.string.tips_should_less_than, MoneyFormatter.formatMoney(getMaxAmount()))
                            return
                        }
                        viewModel.amountCallback()?.invoke(moveTo)
                        // Only a positive result clears the main model, so a zero result leaves
                        // the entry on screen.
                        if (moveTo > 0L) {
                            clearMainModel()
                        }
                    }
                    // The raw value must be above 100 and at most 2000. It is stored after integer
                    // division by 100, so "350" becomes 3 and "2000" becomes 20. Rejections return
                    // before onUpdate, while empty input changes nothing but still reaches
                    // onUpdate.
                    viewModel.isSplitNumberInput() -> {
                        if (rawValue.isNotEmpty()) {
                            val peopleCount = rawValue.toLong()
                            if (peopleCount <= 100) {
                                ToastHelper.showErrorRes(R.string.bill_split_min_num)
                                return
                            }
                            if (peopleCount > 2000) {
                                ToastHelper.showErrorRes(R.string.bill_split_max_num)
                                return
                            }
                            viewModel.setSplitNumber((peopleCount / 100).toInt())
                            viewModel.setShowSplitNumberCalculator(false)
                            clearSplitModels()
                            viewModel.applySplitNumber(viewModel.getSplitNumber())
                        }
                    }
                    // Same bounds and division as the split count. This branch applies the number
                    // before clearing the split models, whereas the count branch clears them
                    // first.
                    viewModel.isSplitPercentInput() -> {
                        if (rawValue.isNotEmpty()) {
                            val percentage = rawValue.toLong()
                            if (percentage <= 100) {
                                ToastHelper.showErrorRes(R.string.bill_split_min_num)
                                return
                            }
                            if (percentage > 2000) {
                                ToastHelper.showErrorRes(R.string.bill_split_max_num)
                                return
                            }
                            viewModel.setSplitPercentNumber((percentage / 100).toInt())
                            viewModel.setShowSplitPercentCalculator(false)
                            viewModel.applySplitPercentNumber(viewModel.getSplitPercentNumber())
                            clearSplitModels()
                        }
                    }
                }
                // Runs after whichever branch completed. For branches that cleared or reset the
                // model, it reports the cleared model's value. Early returns skip it entirely.
                onUpdate?.invoke(CalculatorPrecision.toAmount(model.calculatorValue.value, model.decimalPosition.value).toString())
            }
            // The charged amount is the controller's amount for the model plus diffMoney. A zero
            // total is refused with a toast, and isCheckoutPay chooses between the checkout and
            // pay confirmations.
            199 -> {
                val amount = CalculatorController.amountOf(model) + model.diffMoney
                if (amount == 0L) {
                    ToastHelper.showIconInfo(R.string.bill_pay_amount_can_not_be_zero, R.drawable.ic_common_failure)
                    return
                }
                val checkoutModel = CheckoutConfirmModel(model)
                if (viewModel.isCheckoutPay()) {
                    viewModel.confirmCheckout(checkoutModel)
                } else {
                    viewModel.confirmPay(checkoutModel)
                }
            }
        }
    }

    /**
     * While no decimal is being typed, the raw value holds the integer digits followed by the
     * separator. For a separator S, "12"+S plus key 3 gives "123"+S. Entry stops once the raw
     * length reaches decimalPlaces + 10; with 2 decimal places, a 12-character value accepts no
     * more digits.
     */
    private fun inputDigit(viewModel: BillViewModel, model: CalculatorOutputModel, rawValue: String, value: String) {
        val separator = CalculatorController.separatorFor(countryCode, model.isInteger)
        val maxVisibleDigits = model.decimalPlaces + 10
        if (rawValue.length >= maxVisibleDigits) return

        if (model.decimalPosition.value < 0) {
            if (rawValue.isNotEmpty()) {
                // Right after a payment method is picked with no mode selected, the first digit
                // replaces the prefilled amount instead of extending it. The flag is then cleared.
                if (getSelectedMode() < 0 && viewModel.paymentSelectState().value?.isFirstSelect.isTrue()) {
                    viewModel.paymentSelectState().value?.isFirstSelect = false
                    model.isFirstPress = false
                    model.calculatorValue.value = value + separator
                } else {
                    // isFirstPress is set by setFixedValue, initInput and clearMainModel. The
                    // first digit after any of these starts a new value.
                    if (model.isFirstPress) {
                        model.isFirstPress = false
                        model.calculatorValue.value = value + separator
                    } else {
                        // Strips the trailing separator, appends the digit and adds the separator
                        // back, so the separator always stays at the end.
                        val newRaw = rawValue.substring(0, rawValue.length - separator.length) + value + separator
                        model.calculatorValue.value = newRaw
                    }
                }
            } else {
                // An empty value simply starts with this digit. The first-select flag is cleared,
                // so the next digit extends the value.
                viewModel.paymentSelectState().value?.isFirstSelect = false
                model.isFirstPress = false
                model.calculatorValue.value = rawValue + value + separator
            }
        } else {
            // In decimal entry, a fresh payment selection also drops the decimal state and
            // restarts the integer part with this digit.
            if (getSelectedMode() < 0 && viewModel.paymentSelectState().value?.isFirstSelect.isTrue()) {
                viewModel.paymentSelectState().value?.isFirstSelect = false
                model.isFirstPress = false
                model.decimalPosition.value = -1
                model.decimalInputIndex = 0
                model.calculatorValue.value = value + separator
            } else {
                // The fallback runs only when insertValueAt finds an empty separator, meaning an
                // integer model. A first press then restarts the value, and later presses append
                // the digit.
                insertValueAt(model, value) {
                    viewModel.paymentSelectState().value?.isFirstSelect = false
                    if (model.isFirstPress) {
                        model.isFirstPress = false
                        model.decimalPosition.value = -1
                        model.decimalInputIndex = 0
                        model.calculatorValue.value = value + separator
                    } else {
                        model.calculatorValue.value = rawValue + value + separator
                    }
                }
            }
        }
    }

    /**
     * The digit removed sits just before the trailing separator. With a two-character separator,
     * "123"+S (length 5) gives index 2 and becomes "12"+S, while "1"+S gives index 0 and clears
     * the value.
     */
    private fun deleteLastDigit(model: CalculatorOutputModel) {
        val separator = CalculatorController.separatorFor(countryCode, model.isInteger)

        if (model.decimalPosition.value < 0) {
            val deleteIndex = model.calculatorValue.value.length - 1 - separator.length
            if (deleteIndex > 0) {
                model.calculatorValue.value = model.calculatorValue.value.filterIndexed { i, ch -> i != deleteIndex }
            } else {
                model.calculatorValue.value = ""
            }
        } else {
            // Points at the last typed decimal digit. Decrementing decimalInputIndex below 0 ends
            // decimal entry by setting decimalPosition to -1.
            val deleteIndex = model.decimalPosition.value - 1 - separator.length + model.decimalInputIndex
            model.decimalInputIndex--
            if (model.decimalInputIndex < 0) {
                model.decimalPosition.value = -1
            }
            if (deleteIndex > 0) {
                model.calculatorValue.value = model.calculatorValue.value.filterIndexed { i, ch -> i != deleteIndex }
            } else {
                // If decimal entry ended, the value becomes empty. Otherwise only the separator is
                // left.
                if (model.decimalPosition.value < 0) {
                    model.calculatorValue.value = ""
                } else {
                    model.calculatorValue.value = separator
                }
            }
        }
    }

    /**
     * Inserts at decimalPosition - separator length + decimalInputIndex. For example, position 4,
     * separator length 2 and index 0 give offset 2, and the next digit goes to offset 3. Digits
     * beyond decimalPlaces are ignored.
     */
    private fun insertValueAt(model: CalculatorOutputModel, value: String, onOverflow: () -> Unit) {
        val separator = CalculatorController.separatorFor(countryCode, model.isInteger)

        if (separator.isNotEmpty()) {
            try {
                if (model.decimalInputIndex < model.decimalPlaces) {
                    val insertPosition = model.decimalPosition.value - separator.length + model.decimalInputIndex
                    model.calculatorValue.value = model.calculatorValue.value.replaceRange(insertPosition, insertPosition, value)
                    model.decimalInputIndex++
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            onOverflow()
        }
    }

    /**
     * Serves the 0 key. An empty value is ignored so no leading zero appears, and the same
     * decimalPlaces + 10 length cap as inputDigit applies.
     */
    private fun appendValue(model: CalculatorOutputModel, rawValue: String, value: String) {
        val maxVisibleDigits = model.decimalPlaces + 10
        if (rawValue.length >= maxVisibleDigits || rawValue.isEmpty()) return

        if (model.decimalPosition.value < 0) {
            // Appends at the very end of the raw string, without the strip-and-restore step that
            // inputDigit uses.
            model.calculatorValue.value += value
        } else {
            insertValueAt(model, value) {
                model.calculatorValue.value += value
            }
        }
    }

    /**
     * Each zero rechecks the cap against the updated value. With a 12-character cap and an
     * 11-character value, only one zero is added.
     */
    private fun appendDoubleZero(model: CalculatorOutputModel) {
        appendValue(model, model.calculatorValue.value, "0")
        appendValue(model, model.calculatorValue.value, "0")
    }

    /**
     * Writes the amount digits with no separator, formats the display from the amount, and marks a
     * first press so the next digit replaces the value.
     */
    private fun setFixedValue(amount: Long, model: CalculatorOutputModel): CalculatorOutputModel {
        model.calculatorValue.value = amount.toString()
        model.isFirstPress = true
        model.formatShowText(amount)
        return model
    }

    /**
     * 金额不大于0时清空主模型，否则设为该金额
     */
    fun applyAmountLimit(amount: Long, calculatorOutputModel: CalculatorOutputModel) {
        // For a non-positive amount, baseModel is cleared rather than the model passed in.
        // applyFormatting calls this only with a positive maxAmount, so from there it always takes
        // the fixed-value branch.
        if (amount <= 0L) {
            clearMainModel()
        } else {
            setFixedValue(amount, calculatorOutputModel)
        }
    }

    /**
     * In amount mode, the recommendation becomes its digits plus MoneyFormatter.zeroPlaces with
     * decimal entry off. In percent mode, the active model is cleared first and then refilled from
     * the recommendation. An empty recommendation just clears the model for the current mode.
     */
    fun onRecommendClick(billViewModel: BillViewModel, recommend: String) {
        Log.d("recommendedL", "recommendedListClick $recommend")
        if (recommend.isNotEmpty()) {
            if (getCalcMode() == 0) {
                // 金额模式
                getCurrentModel().decimalPosition.value = -1
                getCurrentModel().calculatorValue.value = recommend + MoneyFormatter.zeroPlaces()
                applyFormatting(billViewModel, getCurrentModel())
            } else {
                // 百分比模式
                getActiveModel().let {
                    it.showText.value = ""
                    it.calculatorValue.value = ""
                    it.decimalPosition.value = -1
                    it.decimalInputIndex = 0
                    it.diffMoney = 0
                }
                var recommendedL = ""
                getActiveModel().let {
                    if (recommend.contains(".")) {
                        // 整数部分
                        val firstDigit = recommend.split(".").firstOrNull() ?: ""
                        // 小数部分
                        val secondDigit = recommend.split(".").lastOrNull() ?: ""
                        // "12.00" becomes "12" plus zeroPlaces. "12.5" is scaled by
                        // moneyFactorBigDecimal and truncated by toLong. "0.00" leaves the raw
                        // value empty but still sets the percent text below.
                        if (secondDigit.all { it == '0' }) {
                            // 判断整数部分是不是全是0
                            if (firstDigit.all { it == '0' }) {
                                it.showText.value = ""
                                it.calculatorValue.value = ""
                                it.decimalPosition.value = -1
                                it.decimalInputIndex = 0
                                it.diffMoney = 0
                            } else {
                                recommendedL = firstDigit + MoneyFormatter.zeroPlaces()
                            }
                        } else {
                            recommendedL = (BigDecimal(recommend).multiply(MoneyFormatter.moneyFactorBigDecimal)).toLong().toString()
                        }
                    } else {
                        // 整数，拼接小数位的0
                        recommendedL = recommend + MoneyFormatter.zeroPlaces()
                    }
                    if (recommendedL.isNotEmpty()) {
                        it.calculatorValue.value = recommendedL
                    }
                    // TR 把百分号放在前面
                    var recommendedV = recommend
                    if (recommend.contains(".")) {
                        // The display swaps "." for the locale decimal separator, while the raw
                        // value computed above uses the scaled number.
                        recommendedV = recommend.replace(".", MoneyFormatter.getDecimalSeparator())
                    }
                    if (countryCode != "TR") {
                        it.showText.value = "$recommendedV%"
                    } else {
                        it.showText.value = "%$recommendedV"
                    }
                }
            }
        } else {
            if (getCalcMode() == 0) {
                // 金额模式
                getCurrentModel().let {
                    it.showText.value = ""
                    it.calculatorValue.value = ""
                    it.decimalPosition.value = -1
                    it.decimalInputIndex = 0
                    it.diffMoney = 0
                }
                // Only amount mode reformats here and notifies BillViewModel. The percent branch
                // clears the model without any notice.
                applyFormatting(billViewModel, getCurrentModel())
            } else {
                // 百分比模式
                getActiveModel().let {
                    it.showText.value = ""
                    it.calculatorValue.value = ""
                    it.decimalPosition.value = -1
                    it.decimalInputIndex = 0
                    it.diffMoney = 0
                }
            }
        }
    }

    fun fetchRecommendedList(operationValues: String, totalBill: Long = 0L) {
        // Runs in viewModelScope, so it is cancelled with the view model. The list is emptied
        // before the size check, so a result of any size other than four leaves it empty and
        // isRecommendEnabled false.
        viewModelScope.launch {
            val recommendedList = repository.getRecommendedList(operationValues, totalBill)
            getRecommendList().clear()
            if (recommendedList.size == 4) {
                getRecommendList().addAll(recommendedList)
            }
        }
    }

    /**
     * Fills the payment or main model from a recommendation. PH and TR also turn decimal entry off
     * first, PH, TR, ID and MY append zeroPlaces, and any other country code leaves the raw value
     * unchanged but still reformats.
     */
    fun applyRecommend(billViewModel: BillViewModel, recommend: String) {
        val inPayment = isInPaymentSelect()
        
        if (inPayment) {
            val paySelectModel = billViewModel.paymentSelectState().value
            val payModel = paySelectModel?.calculatorOutputModel?.value
            payModel?.let {
                if (countryCode == "PH" || countryCode == "TR") {
                    // 菲律宾和土耳其，把小数点位置设为-1
                    it.decimalPosition.value = -1
                    it.decimalInputIndex = 0
                    it.calculatorValue.value = "$recommend${MoneyFormatter.zeroPlaces()}"
                } else if (countryCode == "ID" || countryCode == "MY") {
                    // 拼接小数位的0
                    it.calculatorValue.value = "$recommend${MoneyFormatter.zeroPlaces()}"
                }
                applyFormatting(billViewModel, it)
            }
        } else {
            if (getCalcMode() == 0) {
                if (countryCode == "PH" || countryCode == "TR") {
                    // 菲律宾和土耳其，把小数点位置设为-1
                    getCurrentModel().decimalPosition.value = -1
                    getCurrentModel().calculatorValue.value = "$recommend${MoneyFormatter.zeroPlaces()}"
                } else if (countryCode == "ID" || countryCode == "MY") {
                    // 拼接小数位的0
                    getCurrentModel().calculatorValue.value = "$recommend${MoneyFormatter.zeroPlaces()}"
                }
                applyFormatting(billViewModel, getCurrentModel())
            } else {
                // 百分比模式,都拼两个00,如果是TR把%放在前面
                getActiveModel().let {
                    // Percent mode appends "00" to the raw value and writes showText directly. It
                    // skips applyFormatting, so neither the 100 clamp nor the input notice runs.
                    it.calculatorValue.value = "${recommend}00"
                    if (countryCode != "TR") {
                        it.showText.value = "$recommend%"
                    } else {
                        it.showText.value = "%$recommend"
                    }
                }
            }
        }
    }

    /**
     * Turns the raw value and decimal position into an amount with CalculatorPrecision.toAmount
     * and lets the model format its text from it. An empty value just blanks the text.
     */
    private fun applyFormatting(viewModel: BillViewModel, model: CalculatorOutputModel) {
        if (model.calculatorValue.value.isNotEmpty()) {
            val value = model.calculatorValue.value
            val decimalPosition = model.decimalPosition.value
            val amount = CalculatorPrecision.toAmount(value, decimalPosition)
            
            model.formatShowText(amount)
            
            // The percent cap is 100 times moneyFactorBigDecimal. A larger amount is replaced by
            // "100" plus zeroPlaces with showText "100", then the percent sign is added at the
            // front for TR and at the end otherwise.
            if (getCalcMode() == 1 && getSelectedMode() >= 0) {
                // 百分比模式，最大的值是100
                val muli = BigDecimal.valueOf(100).multiply(MoneyFormatter.moneyFactorBigDecimal)
                if (amount > muli.toLong()) {
                    model.calculatorValue.value = "100${MoneyFormatter.zeroPlaces()}"
                    model.decimalPosition.value = -1
                    model.showText.value = "100"
                }
                if (countryCode != "TR") {
                    model.showText.value = "${model.showText.value}%"
                } else {
                    model.showText.value = "%${model.showText.value}"
                }
            } else if (getCalcMode() == 0 && getMaxAmount() > 0 && amount > getMaxAmount()) {
                applyAmountLimit(getMaxAmount(), model)
            }
        } else {
            model.showText.value = ""
        }
        // Same notice rule as the clear key: BillViewModel hears about each edit only while no
        // mode is selected.
        if (getSelectedMode() < 0) {
            viewModel.onCalculatorInputChanged()
        }
    }

    private fun applyAdditionalCharge(viewModel: BillViewModel, rawValue: String, model: CalculatorOutputModel) {
        // Amount mode takes the model's amount directly. Percent mode builds a percent discount
        // model against the base chosen by resolveAfterDiscount and charges its getDiscount value.
        val currentCharge = if (rawValue.isNotEmpty()) {
            if (getCalcMode() == 0) {
                model.amount
            } else {
                viewModel.buildDiscountModel(
                    caseMode = "percent",
                    discountCalculatorModel = model,
                    isAfterDiscount = viewModel.resolveAfterDiscount()
                ).getDiscount()
            }
        } else 0L

        // A zero or negative charge adds nothing. The recalculation and resetForCharge below still
        // run, so the charge keypad closes either way.
        if (currentCharge > 0) {
            val chargeModel = AdditionalChargeModel(
                currentCharge,
                if (getPayTempIndex() == 3) viewModel.customChargeReason() else payTempLabels[getPayTempIndex()]
            )
            viewModel.setDataChanged((true))
            viewModel.addAdditionalCharge(chargeModel)
            clearAllModels()
        }
        viewModel.recalculate(FlavorUtil.resolveCountryCode())
        resetForCharge(viewModel)
    }

    /**
     * Builds the discount twice, without and with isAfterDiscount, and applies both along with the
     * raw value as a Double. An empty value removes the discount instead.
     */
    fun confirmDiscount(billViewModel: BillViewModel, value: String, calculatorOutputModel: CalculatorOutputModel) {
        val mode = if (getCalcMode() == 0) "amount" else "percent"
        try {
            if (value.isNotEmpty()) {
                val discountModel = billViewModel.buildDiscountModel(
                    caseMode = mode,
                    discountCalculatorModel = calculatorOutputModel,
                    isAfterDiscount = false
                )
                val afterDiscountModel = billViewModel.buildDiscountModel(
                    caseMode = mode,
                    discountCalculatorModel = calculatorOutputModel,
                    isAfterDiscount = true
                )
                billViewModel.applyDiscount(
                    discountModel = discountModel,
                    afterDiscountModel = afterDiscountModel,
                    discountValue = BigDecimal(value).toDouble()
                )
            } else {
                billViewModel.clearDiscount()
            }
            // 保存折扣计算器输出模型
            billViewModel.discountState().saveDiscountCalculatorOutputModel = calculatorOutputModel.deepCopy()
        } catch (e: Exception) {}
        
        billViewModel.recalculate(FlavorUtil.resolveCountryCode())
        resetCalculator(billViewModel)
    }

    // ========== 对外接口方法 ==========


    /**
     * 设置是否在支付选择中
     */
    fun setInPaymentSelect(enabled: Boolean) {
        // Flips the model routing in handleKey and inputModel between the payment selection's
        // model and this class's own models.
        inPaymentSelect.value = enabled
    }

    /**
     * 是否在支付选择中
     */
    fun isInPaymentSelect(): Boolean = inPaymentSelect.value

    /**
     * 重置计算器（用于折扣收银）
     */
    fun resetCalculator(billViewModel: BillViewModel) {
        // Hides the discount keypad and resets mode, calc mode and limit. Model values are left as
        // they are, so callers clear them separately.
        billViewModel.setShowDiscountCalculator(false)
        setSelectedMode(-1)
        setCalcMode(0)
        setMaxAmount(-1L)
    }

    /**
     * 重置计算器（用于费用收银）
     */
    fun resetForCharge(billViewModel: BillViewModel) {
        // Same reset as resetCalculator, but it hides the additional-charge keypad instead.
        billViewModel.setShowAdditionalChargeCalculator(false)
        setSelectedMode(-1)
        setCalcMode(0)
        setMaxAmount(-1L)
    }

    /**
     * 重置计算器
     */
    fun resetForSplit(billViewModel: BillViewModel) {
        // Unlike the other two resets, this one keeps calcMode.
        billViewModel.setShowAmountInputCalculator(false)
        setSelectedMode(-1)
        setMaxAmount(-1L)
    }

    /**
     * 清空附加费用模型
     */
    fun clearAllModels() {
        // Clears both charge slices, returns the label index to 0 and switches back to amount
        // mode. selectedMode is left as it is.
        sliceOneModel.apply {
            showText.value = ""
            calculatorValue.value = ""
            decimalPosition.value = -1
            decimalInputIndex = 0
            diffMoney = 0
        }
        sliceTwoModel.apply {
            showText.value = ""
            calculatorValue.value = ""
            decimalPosition.value = -1
            decimalInputIndex = 0
            diffMoney = 0
        }
        payTempIndex = 0
        setCalcMode(0)
    }

    /**
     * 清空主模型
     */
    fun clearMainModel() {
        // Also marks a first press, so the next digit starts a new value. Only baseModel is
        // cleared.
        getBaseModel().apply {
            showText.value = ""
            calculatorValue.value = ""
            decimalPosition.value = -1
            decimalInputIndex = 0
            diffMoney = 0
            isFirstPress = true
        }
        setCalcMode(0)
    }

    /**
     * 清空拆单模型
     */
    fun clearSplitModels() {
        // isFirstPress is not touched here, unlike in clearMainModel.
        splitNumberModel.value.apply {
            showText.value = ""
            calculatorValue.value = ""
            decimalPosition.value = -1
            decimalInputIndex = 0
            diffMoney = 0
        }
        splitPercentModel.value.apply {
            showText.value = ""
            calculatorValue.value = ""
            decimalPosition.value = -1
            decimalInputIndex = 0
            diffMoney = 0
        }
    }

    /**
     * Starts a new input session tagged [tag] (for example "default_discount_amount"): the next
     * key press on the amount or percent model replaces its value instead of extending it.
     */
    fun initInput(tag: String) {
        // lastInput is also written by the discount confirm path, so calling this replaces any
        // value waiting for that dialog.
        lastInput = tag
        amountModel.isFirstPress = true
        percentModel.isFirstPress = true
    }

    /**
     * Switches the keypad to the input [type] ("default_discount_amount" or
     * "default_discount_percentage"); the next key starts a new value.
     */
    fun switchCalculatorType(type: String) = initInput(type)

    /** The recommended amounts row is offered (the shop has recommendations and input is on). */
    fun isRecommendEnabled(): Boolean = recommendList.isNotEmpty() && isInputEnabled()

    // ========== Getters (for UI) ==========

    fun getSelectedMode(): Int = selectedMode.value
    /**
     * Changing the selected mode changes which models getCurrentModel and getActiveModel return.
     * It therefore has to be set before the keypad receives keys.
     */
    fun setSelectedMode(mode: Int) {
        selectedMode.value = mode
    }
    fun getCalcMode(): Int = calcMode
    fun setCalcMode(mode: Int) {
        calcMode = mode
    }
    fun getMaxAmount(): Long = maxAmount.value
    /**
     * A negative value removes the limit. resetCalculator, resetForCharge and resetForSplit all
     * restore -1.
     */
    fun setMaxAmount(amount: Long) {
        maxAmount.value = amount
    }
    fun isInputEnabled(): Boolean = inputEnabled.value
    fun setInputEnabled(enabled: Boolean) {
        inputEnabled.value = enabled
    }
    fun getPayTempIndex(): Int = payTempIndex
    fun setPayTempIndex(index: Int) {
        payTempIndex = index
    }
    fun getPayTempLabels(): Array<String> = payTempLabels
    fun getNumberPad(): List<List<CalculatorNumberModel>> = numberPad
    fun getSpecialKeysDefault(): List<CalculatorSpecialModel> = specialKeysDefault
    fun getSpecialKeysThird(): List<CalculatorSpecialModel> = specialKeysThird
    fun getSpecialKeysAlt(): List<CalculatorSpecialModel> = specialKeysAlt
    fun getRecommendList(): SnapshotStateList<String> = recommendList
    fun getBaseModel(): CalculatorOutputModel = baseModel
    fun getSliceOneModel(): CalculatorOutputModel = sliceOneModel
    fun getSliceTwoModel(): CalculatorOutputModel = sliceTwoModel
    fun getAmountModel(): CalculatorOutputModel = amountModel
    /**
     * Replaces the state object, so observers of amountModel recompose.
     */
    fun setAmountModel(model: CalculatorOutputModel) {
        amountModel = model
    }
    fun getPercentModel(): CalculatorOutputModel = percentModel
    fun setPercentModel(model: CalculatorOutputModel) {
        percentModel = model
    }
    fun getSplitNumberModel(): CalculatorOutputModel = splitNumberModel.value
    fun getSplitPercentModel(): CalculatorOutputModel = splitPercentModel.value
    fun getPendingModel(): CalculatorOutputModel? = pendingModel
    fun getLastInput(): String = lastInput

    /**
     * The output a key press edits: the number of bills on the split keypad, the selected pay
     * method's amount while a method is being paid, the percentage model in percent mode, the
     * amount/charge model otherwise.
     */
    private fun inputModel(viewModel: BillViewModel): CalculatorOutputModel = when {
        viewModel.isSplitNumberInput() -> getSplitNumberModel()
        // Uses selectedPayment here, whereas handleKey uses paymentSelectState. When no payment
        // model exists, it falls back to getCurrentModel.
        inPaymentSelect.value -> viewModel.selectedPayment().value?.calculatorOutputModel?.value ?: getCurrentModel()
        calcMode == 1 -> getActiveModel()
        else -> getCurrentModel()
    }

    /**
     * A key of the keypad: [inputType] 1 = digit keys (0-9, "00"), 2 = function keys (delete,
     * clear, done, checkout) on the model being edited.
     */
    fun dispatchDigitAction(inputType: Int, viewModel: BillViewModel, key: Int, value: String) {
        // Any inputType other than 1 is treated as a function key, with price 0 and no update
        // callback.
        val model = inputModel(viewModel)
        if (inputType == 1) dispatchDigitAction(viewModel, key, model, value)
        else dispatchKeyAction(viewModel, key, model, 0L, false, null)
    }

    /** A function key of the special column; [itemPrice] is the price being discounted, if any. */
    fun dispatchDigitAction(
        inputType: Int,
        viewModel: BillViewModel,
        key: Int,
        itemPrice: Long,
        isSeatDialog: Boolean,
        longClickedCallback: ((String) -> Unit)?,
    ) {
        val model = inputModel(viewModel)
        // The key id itself becomes the digit text. Key 100 goes to appendDoubleZero, which
        // ignores that text.
        if (inputType == 1) dispatchDigitAction(viewModel, key, model, key.toString())
        else dispatchKeyAction(viewModel, key, model, itemPrice, false, longClickedCallback)
    }

    /** Same routing as [dispatchDigitAction] for the special column (the 3.0 keypad's name). */
    fun dispatchKeyAction(
        inputType: Int,
        viewModel: BillViewModel,
        key: Int,
        itemPrice: Long,
        isSeatDialog: Boolean,
        longClickedCallback: ((String) -> Unit)?,
    ) = dispatchDigitAction(inputType, viewModel, key, itemPrice, isSeatDialog, longClickedCallback)

    /** Same routing as [dispatchDigitAction] (the 3.0 keypad's name). */
    fun dispatchKeyAction(inputType: Int, viewModel: BillViewModel, key: Int, value: String) =
        dispatchDigitAction(inputType, viewModel, key, value)

    // 金额输入所用模型：按选中模式取金额、附加费用或主模型
    fun getCurrentModel(): CalculatorOutputModel = when (getSelectedMode()) {
        // Any selectedMode other than 0 or 1, including the -1 reset value, falls back to
        // baseModel.
        0 -> getAmountModel()
        1 -> getSliceOneModel()
        else -> getBaseModel()
    }

    // 百分比输入所用模型
    fun getActiveModel(): CalculatorOutputModel =
        if (getSelectedMode() == 0) getPercentModel() else getSliceTwoModel()
}
