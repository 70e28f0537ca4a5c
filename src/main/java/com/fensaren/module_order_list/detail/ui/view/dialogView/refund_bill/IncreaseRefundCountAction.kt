/*
 * Invoked to raise a refund count state by one. For the "items" refund type, a negative amount
 * shows a failure toast and leaves the count unchanged. Other refund types always increment.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.runtime.MutableState
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.common.util.ToastHelper

internal class IncreaseRefundCountAction(
    private val model: OrderOperationViewModel,
    private val amount: Long,
    private val state: MutableState<Int>,
) {
    operator fun invoke() {
        if(model.refundType == "items") {
            // amount is fixed at construction, so while it is negative every increase made through
            // this instance is refused.
            if(amount < 0) {
                ToastHelper.showFailure(R.string.bill_number_amount_left_distribution_tips)
            } else {
                state.value = state.value + 1
            }
        } else {
            state.value = state.value + 1
        }
    }
}
