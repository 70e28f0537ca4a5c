package com.fensaren.module_order_list.detail.view_model

internal fun OrderOperationViewModel.toggleSelectAll() {
	// Passes true when every refund quantity is zero.
	val anySelected = !areAllRefundQuantitiesZero()
	setAllRefundDishesSelected(!anySelected)
}
