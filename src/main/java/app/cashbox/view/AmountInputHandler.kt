/*
 * Checks the input and submits a cash pay-in or pay-out through the view model, then closes the
 * dialog. It is used as a (String) -> Unit callback. The received string is only checked for
 * blankness. The amount actually submitted comes from the calculator output through
 * toAmountString.
 */
package app.cashbox.view

import android.content.Context
import androidx.compose.runtime.MutableState
import app.calculator.ui.CalculatorController
import app.common.util.ToastHelper
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel

class AmountInputHandler(
    private val model: CashBoxViewModel,
    private val type: String,
    private val calculatorOutput: CalculatorOutputModel,
    private val context: Context,
    private val showDialog: MutableState<Boolean>
): (String) -> Unit {
    override fun invoke(amount: String) {
        when {
            // A selected index of -1 means no option is chosen. This check runs first, so if both
            // the option and the amount are missing, only the notes error shows.
            model.selectedOptionIndex().value == -1 ->
                ToastHelper.instance.showErrorRes(R.string.shift_cash_please_input_notes)

            amount.isBlank() ->
                ToastHelper.instance.showErrorRes(R.string.shift_cash_please_input_amount)

            else ->
                if (type == "pay_in") {
                    // The selected index picks from payInOptions here and from payOutOptions
                    // below, so it must be valid for the list that matches type.
                    model.submitPayInOut(
                        model.payInOptions()[model.selectedOptionIndex().value] as PayInOutOptionList,
                        "pay_in",
                        CalculatorController.helpers.toAmountString(calculatorOutput),
                        context
                    )
                    // The dialog closes only on the two submit paths. Any type other than "pay_in"
                    // or "pay_out" submits nothing and leaves it open without a message.
                    showDialog.value = false
                } else if (type == "pay_out") {
                    model.submitPayInOut(
                        model.payOutOptions()[model.selectedOptionIndex().value] as PayInOutOptionList,
                        "pay_out",
                        CalculatorController.helpers.toAmountString(calculatorOutput),
                        context
                    )
                    showDialog.value = false
                }
        }
    }
}
