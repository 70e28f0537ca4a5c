/*
 * Callback for calculator output that updates an AmountInputViewModel. The input is cleared when
 * no bill transaction is selected, and it is enabled only for non-negative amounts.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import androidx.compose.runtime.MutableState

import com.fensaren.data.order.model.detail_v2.BillTransactionModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

class AmountCalculatorOutputAction(
    private val state: MutableState<BillTransactionModel?>,
    private val model: AmountInputViewModel,
) : (CalculatorOutputModel) -> Unit {
    override fun invoke(outputModel: CalculatorOutputModel) {
        onCalculatorOutput(outputModel)
    }

    fun onCalculatorOutput(outputModel: CalculatorOutputModel) {
        // With no selected transaction, any typed input is discarded first.
        if (state.value == null) {
            model.clearAll()
        }
        // Zero counts as valid. For example, an amount of 0 enables the input and -1 disables it.
        model.setEnabled(outputModel.amount >= 0)
    }
}
