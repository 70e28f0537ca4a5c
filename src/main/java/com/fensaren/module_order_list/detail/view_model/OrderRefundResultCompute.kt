/*
 * Returns a copy of the refund model with its result filled in by payment type: models whose enum
 * is not "ady" go through payRefund, and "ady" ones query getTransactionResult by payment id.
 */
package com.fensaren.module_order_list.detail.view_model

import android.content.Context
import com.fensaren.data.order.model.detail_v2.BillTransactionRefundModel

/**
 * 根据支付方式获取
 */
internal suspend fun OrderOperationViewModel.orderRefundResultCompute(model: BillTransactionRefundModel, context: Context): BillTransactionRefundModel {
	val result =
		if (model.enum != "ady") payRefund(context, model) else getTransactionResult(model.paymentId ?: "")
	return model.copy(
		result = result
	)
}
