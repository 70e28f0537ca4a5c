/*
 * Callback that marks the amount input as pending. It then calls onConfirm right away only when
 * the list holds exactly one bill.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel

class SingleBillPendingAction(
    private val model: AmountInputViewModel,
    private val list: List<OrderDetailBillModel>,
    private val onConfirm: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        model.setPendingInput(true)
        // With zero bills or with several, onConfirm is not called here, and only the pending flag
        // is set.
        if (list.size == 1) {
            onConfirm()
        }
    }
}
