/*
 * Sets the refund amount of the refund transaction whose id matches the model to the original
 * transaction amount or to the given amount; an unmatched id changes nothing.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel

internal fun OrderOperationViewModel.refundBillTransactionAmountUpdate(
	useTransactionAmount: Boolean,
	amount: Long,
	model: BillRefundTransactionModel
) {
	val index = refundTransactions.indexOfFirst { it.id == model.id }
	if (index != -1) {
		val item = refundTransactions[index]
		val newAmount = if (useTransactionAmount) item.transaction.amount else amount
		refundTransactions[index] = item.copy(amount = newAmount)
	}
}
