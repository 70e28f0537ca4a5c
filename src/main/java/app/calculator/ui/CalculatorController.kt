/*
 * Turns calculator key presses into an edited digit string on a CalculatorOutputModel, then
 * derives the display text and the numeric amount from it. Digit keys enter through
 * onKeyboardInput and control keys through onActionKey. Each first hands the event to a callback
 * stored by configureListeners and runs the built-in editing only when that callback is unset. The
 * built-in editing appends digits while decimalPosition is negative; otherwise it inserts them at
 * a cursor counted by decimalInputIndex from decimalPosition. The companion's parsing and display
 * helpers need no instance.
 */
package app.calculator.ui

import android.annotation.SuppressLint
import app.amount.AmountParser
import app.payment.CalculatorPrecision
import app.common.util.MoneyFormatter
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

class CalculatorController {

    val separator: String =  MoneyFormatter.decimalSeparator

    /**
     * Unset until configureListeners runs, so every read below first checks isInitialized; reading
     * it earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var listenerBuilder: ListenerBuilder

    companion object {
        /**
         * Read once, when the companion is initialised, whereas separator is read for each new
         * controller.
         */
        val sharedSeparator: String = MoneyFormatter.decimalSeparator

        /** The amount keyed in (without diffMoney); same as [computeNumericValue]. */
        fun getInputAmount(model: CalculatorOutputModel): Long = computeNumericValue(model)

        /**
         * Alias of computeNumericValue, like getInputAmount and getOutputValue.
         */
        fun amountOf(model: CalculatorOutputModel): Long = computeNumericValue(model)

        /** The keyed-in value as a number (same as [computeNumericValue]). */
        fun getOutputValue(model: CalculatorOutputModel): Long = computeNumericValue(model)

        /** The suffix appended to keyed-in digits (see [formatSuffix]). */
        fun separatorFor(countryFlag: String, isInteger: Boolean = false): String = formatSuffix(countryFlag, isInteger)

        /** The calculator's helpers, as some screens reach them. */
        val helpers: Companion
            get() = this

        /**
         * countryFlag is never read, so the result depends only on isInteger and decimalPlaces;
         * the editing methods pass isInteger false and so see a suffix only when decimalPlaces is
         * 0.
         */
        fun formatSuffix(countryFlag: String, isInteger: Boolean = false): String {
            // 整数或小数位数为 0 时使用 zeroPlaces() 作为后缀，否则无后缀
            return if (isInteger || CalculatorPrecision.decimalPlaces == 0) {
                CalculatorPrecision.zeroPlaces()
            } else {
                ""
            }
        }

        /**
         * Unlike updateShowText, this does not check for an empty calculatorValue before parsing.
         */
        fun computeNumericValue(model: CalculatorOutputModel): Long {
            return AmountParser.parse(
                model.calculatorValue.value,
                model.decimalPosition.value
            )
        }

        fun updateShowText(calculatorOutputModel: CalculatorOutputModel){

            // An empty entry clears the display instead of being parsed and formatted.
            if (calculatorOutputModel.calculatorValue.value.length > 0) {
                val numValue = AmountParser.parse(
                    calculatorOutputModel.calculatorValue.value,
                    calculatorOutputModel.decimalPosition.value
                )
                calculatorOutputModel.formatShowText(numValue)
            } else {
                calculatorOutputModel.showText.value = ""
            }
        }
    }

    /**
     * Each callback that is non-null replaces the controller's built-in handling for its kind of
     * key.
     */
    inner class ListenerBuilder {
        var onDigit: ((CalculatorOutputModel, key: Int, text: String) -> Unit)? = null
        var onOk:    ((CalculatorOutputModel) -> Unit)? = null
        var onAction: ((CalculatorOutputModel, key: Int) -> Unit)? = null

        fun onOkClick(okClick: (CalculatorOutputModel) -> Unit) {
            onOk = okClick
        }

        /** Same as [onOkClick], as the shift dialogs name it. */
        @JvmName("setOnOkClick")
        fun setOnOk(okClick: (CalculatorOutputModel) -> Unit) = onOkClick(okClick)
    }

    /** [configureListeners] with the builder as receiver (`registerListener { setOnOk { … } }`). */
    fun registerListener(block: ListenerBuilder.() -> Unit) = configureListeners { it.block() }

    fun configureListeners(listenerBuilder: (ListenerBuilder) -> Unit) {
        // A fresh builder is made on every call, so callbacks set by an earlier call are dropped.
        val builder = ListenerBuilder()
        listenerBuilder(builder)

        // The parameter shadows the property, hence the explicit this.
        this.listenerBuilder = builder

    }

    @SuppressLint("SwitchIntDef")
    fun onKeyboardInput(outputModel: CalculatorOutputModel, key: Int, keyboardText: String){

            // When onDigit is set it gets the key alone: no built-in editing and no updateShowText
            // call.
            if (::listenerBuilder.isInitialized && listenerBuilder.onDigit != null) {
                listenerBuilder.onDigit?.invoke(outputModel, key, keyboardText)
            } else {
                val calcVal = outputModel.calculatorValue.value
                // Key 100 takes the double-zero path, 0 a single zero and 1 to 9 the other digits;
                // any other key changes nothing but still refreshes the text.
                when (key) {
                    100 -> appendDoubleZero(outputModel)
                    // A zero goes through appendDigit, which ignores it on an empty entry, while 1
                    // to 9 use appendDigitWithSuffix, which can start one.
                    0 ->  appendDigit(outputModel, calcVal, keyboardText)
                    in 1..9 ->  appendDigitWithSuffix(outputModel,calcVal, keyboardText)
                }
                updateShowText(outputModel)
            }
    }

    fun deleteLastDigit(model: CalculatorOutputModel){

        val suffix = formatSuffix(separator)
        if (model.decimalPosition.value < 0) {
            // Index of the last character before the suffix: with an empty suffix "123" gives 2
            // and becomes "12". Zero or less clears the whole entry, so "1" becomes "".
            val storage = model.calculatorValue.value.length - 1 - suffix.length
            if (storage > 0) {
                val removeStorage: Int = storage
                var index = 0
                // The filter drops exactly one character, the one whose running index equals
                // removeStorage.
                model.calculatorValue.value = model.calculatorValue.value
                    .filter { index++ != removeStorage }
            }
            else {
                model.calculatorValue.value = ""
            }
        } else {
            // Computed from decimalInputIndex before the decrement, so it equals the
            // insertPosition insertAtCursor used for the latest digit: decimalPosition 3, empty
            // suffix and index 2 give 4.
            val storage = model.decimalPosition.value - 1 - suffix.length + model.decimalInputIndex
            val removedInt = model.decimalInputIndex - 1
            model.decimalInputIndex = removedInt
            // Deleting past the first cursor digit leaves decimal mode by setting decimalPosition
            // back to -1.
            if(model.decimalInputIndex < 0){
                model.decimalPosition.value = -1
            }
            if (storage > 0) {
                val removeStorage: Int = storage
                var index = 0
                model.calculatorValue.value = model.calculatorValue.value
                    .filter { index++ != removeStorage }
            }
            else {
                if(model.decimalPosition.value < 0){
                    model.calculatorValue.value = ""
                }else{
                    // While decimal mode remains, the entry falls back to just the suffix instead
                    // of being emptied.
                    model.calculatorValue.value = suffix
                }

            }
        }
    }

    /**
     * Inserts digit at decimalPosition minus the suffix length plus decimalInputIndex and advances
     * that index, while the index is below decimalPlaces; with an empty suffix it runs onEmpty
     * instead.
     */
    fun insertAtCursor(
        model: CalculatorOutputModel,
        digit: String,
        onEmpty: () -> Unit
    ){
        val suffix = formatSuffix(separator)
        if (suffix.length > 0) {
            try {
                if(model.decimalInputIndex < CalculatorPrecision.decimalPlaces){
                    val insertPosition: Int =
                        model.decimalPosition.value - suffix.length + model.decimalInputIndex
                    model.calculatorValue.value =
                        model.calculatorValue.value.replaceRange(
                            insertPosition,
                            insertPosition,
                            digit
                        )
                        .toString()
                    model.decimalInputIndex = model.decimalInputIndex + 1
                }

            } catch (e: Exception) {
                // An out-of-range position makes replaceRange throw; the exception is printed, and
                // both the entry and the index stay unchanged.
                e.printStackTrace()
            }
        } else onEmpty()
    }


    fun appendDigit(
        model: CalculatorOutputModel,
        value: String,
        digit: String
    ) {
        // The limit counts the whole string, suffix included: 12 characters when decimalPlaces is
        // 2.
        val maxLength = 10 + CalculatorPrecision.decimalPlaces
        if (value.length < maxLength) {
            // Only a non-empty entry grows here, so this method never starts an entry.
            if (value.length > 0) {
                if (model.decimalPosition.value < 0) {
                    // The digit goes to the very end of the string.
                    model.calculatorValue.value = model.calculatorValue.value + digit
                } else {
                    insertAtCursor(model, digit) {
                        model.calculatorValue.value = model.calculatorValue.value + digit
                    }
                }
            }
        }
    }

    fun appendDoubleZero(
        model: CalculatorOutputModel
    ){
        // Each call rereads calculatorValue, so the second call sees the first call's result: one
        // below the limit only one zero is added, and on an empty entry neither is.
        appendDigit(model, model.calculatorValue.value, "0")
        appendDigit(model, model.calculatorValue.value, "0")
    }

    fun appendDigitWithSuffix(
        model: CalculatorOutputModel,
        value: String,
        digit: String
    ) {
        val suffix = formatSuffix(separator)
        val maxLength = 10 + CalculatorPrecision.decimalPlaces
        if (value.length < maxLength) {
            if (model.decimalPosition.value < 0) {
                if (value.length > 0) {
                    // The last suffix.length characters are cut off, the digit is added and the
                    // suffix is put back, so "12"+S becomes "123"+S for a suffix S.
                    model.calculatorValue.value =
                        value.substring(0, value.length - suffix.length) + digit + suffix
                } else {
                    model.calculatorValue.value = model.calculatorValue.value + digit + suffix
                }
            } else {
                insertAtCursor(
                    model,
                    digit
                ) {
                    model.calculatorValue.value = model.calculatorValue.value + digit + suffix
                }
            }
        }
    }


    @SuppressLint("SwitchIntDef")
    fun onActionKey(
        outputModel: CalculatorOutputModel,
        key: Int
    ){
        // When onAction is set it gets every action key, and none of the branches below run.
        if (::listenerBuilder.isInitialized && listenerBuilder.onAction != null) {
            listenerBuilder.onAction?.invoke(outputModel, key)
        } else {
            val calcVal = outputModel.calculatorValue.value
            when (key) {
                // backspace
                103 ->{
                    deleteLastDigit(outputModel)
                    updateShowText(outputModel)
                }
                // clear
                104 ->{
                    outputModel.calculatorValue.value = ""
                    outputModel.showText.value = ""
                    // -1 marks that no decimal point is set; the editing methods test for this
                    // with decimalPosition < 0.
                    outputModel.decimalPosition.value = -1
                }
                // OK
                105 -> if (::listenerBuilder.isInitialized) {
                    // Reached only when onAction is unset; with no builder or no onOk, the OK key
                    // does nothing.
                    listenerBuilder.onOk?.invoke(outputModel)
                }
            }
        }
    }

    /** Turning an entry into an amount, as the terminal payment screens name it. */
    object AppendDigitAction {
        fun toAmount(model: CalculatorOutputModel): Long = computeNumericValue(model)
    }
}
