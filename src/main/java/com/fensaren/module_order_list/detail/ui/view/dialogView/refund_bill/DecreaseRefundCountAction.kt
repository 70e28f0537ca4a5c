/*
 * Invoked to lower a refund count state. It steps by one when the model's refundType is "items"
 * and by two otherwise, for example 3 becomes 2 for items and 1 for any other type.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import androidx.compose.runtime.MutableState
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class DecreaseRefundCountAction(
    private val model: OrderOperationViewModel,
    private val state: MutableState<Int>,
) {
    operator fun invoke() {
        if(model.refundType == "items") {
            state.value = state.value - 1
        } else {
            state.value = state.value - 2
        }
    }
}
