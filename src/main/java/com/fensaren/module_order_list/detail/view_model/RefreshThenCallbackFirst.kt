/*
 * Requests a detail reload for the model's current order, then runs the callback.
 */
package com.fensaren.module_order_list.detail.view_model

internal class RefreshThenCallbackFirst(private val model: OrderDetailViewModel, private val callback: () -> Unit) : () -> Unit {
	override fun invoke() {
		model.getOrderDetail(model.orderDetailId, true)
		callback()
	}
}
