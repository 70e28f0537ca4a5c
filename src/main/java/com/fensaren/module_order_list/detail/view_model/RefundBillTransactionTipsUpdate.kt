/*
 * Sets the refund tips of the transaction with the model's id to the original tip amount (0 when
 * tip details are absent) or to tipsAmount; an unmatched id changes nothing.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel

internal fun OrderOperationViewModel.refundBillTransactionTipsUpdate(
	useTransactionTips: Boolean,
	tipsAmount: Long,
	model: BillRefundTransactionModel
) {
	val index = refundTransactions.indexOfFirst { it.id == model.id }
	if (index != -1) {
		val item = refundTransactions[index]
		val newTips = if (useTransactionTips) item.transaction.tips_details?.amount ?: 0L else tipsAmount
		refundTransactions[index] = item.copy(tipsAmount = newTips)
	}
}
