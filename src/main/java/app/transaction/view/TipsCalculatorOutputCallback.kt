/*
 * Keeps a tip amount and a total amount in step as a calculator emits output, with mode deciding
 * which of the two the output stands for. In mode 1 the output is the tip and the total becomes
 * tip plus the fixed amount; in any other mode the output is the total and the tip becomes total
 * minus that amount. Both paths end by setting pending from whether the tip is above zero.
 */
package app.transaction.view

import androidx.compose.runtime.MutableState
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.deepCopy
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel
import kotlin.math.max

class TipsCalculatorOutputCallback(
    private val mode: MutableState<Int>,
    private val tipsViewModel: TransactionTipsViewModel,
    private val calculatorOutput: MutableState<CalculatorOutputModel>,
    private val amountViewModel: AmountInputViewModel,
    private val amount: Long
) : (CalculatorOutputModel) -> Unit {

    override fun invoke(outputModel: CalculatorOutputModel) {
        onOutputChanged(outputModel)
    }

    fun onOutputChanged(outputModel: CalculatorOutputModel) {
        // With amount 1000, a mode-1 tip of 150 gives a total of 1150; in other modes a total of
        // 900 gives a tip of 0, because max clamps the -100.
        if (mode.value == 1) {
            tipsViewModel.calculatorOutputState.value = outputModel.deepCopy()
            calculatorOutput.value = amountViewModel.applyValue(
                tipsViewModel.calculatorOutputState.value.amount + amount,
                calculatorOutput.value.deepCopy()
            )
        } else {
            calculatorOutput.value = outputModel.deepCopy()
            tipsViewModel.calculatorOutputState.value = amountViewModel.applyValue(
                max(calculatorOutput.value.amount - amount, 0L).toLong(),
                tipsViewModel.calculatorOutputState.value.deepCopy()
            )
        }
        tipsViewModel.setPending(tipsViewModel.calculatorOutputState.value.amount > 0)
    }
}
