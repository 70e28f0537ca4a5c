/*
 * Rewrites one refund dish row's quantity numerator through a copy; operations other than
 * Increase, Decrease and SelectItem set it to 0.
 */
package com.fensaren.module_order_list.detail.view_model

internal fun OrderOperationViewModel.operationRefundBillDishesUpdate(
	index: Int,
	operation: RefundBillOperation,
	customerId: String
) {
	val currentItem = refundDishItems[index]
	val selected = currentItem.quantity.numerator > 0
	// SelectItem's full quantity is the share numerator when positive, else the dish quantity, so
	// share 0 with quantity 3 gives 3.
	val maxQty = currentItem.dish.share_quantity?.numerator?.takeIf { it > 0 } ?: currentItem.dish.quantity

	refundDishItems[index] = currentItem.copy(
		quantity = currentItem.quantity.copy(
			numerator = when (operation) {
				RefundBillOperation.Increase -> if (isRefundQuantityExceeded(customerId, index)) currentItem.quantity.numerator + 1 else 0
				// Unselected rows and rows at 1 both land on 0, so the result is never negative.
				RefundBillOperation.Decrease -> if (!selected || currentItem.quantity.numerator == 1) 0 else currentItem.quantity.numerator - 1
				RefundBillOperation.SelectItem -> if (selected) 0 else maxQty
				else -> 0
			}
		)
	)
}
