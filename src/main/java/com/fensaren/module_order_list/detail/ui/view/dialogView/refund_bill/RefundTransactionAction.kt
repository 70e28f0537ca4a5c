/*
 * Callable object that sends an amount, together with the transaction it was built with, to the
 * view model's refundTransaction.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

internal class RefundTransactionAction(
    private val model: OrderOperationViewModel,
    private val transaction: BillRefundTransactionModel,
) {
    operator fun invoke(amount: Long) {
        model.refundTransaction(transaction, amount)
    }
}
