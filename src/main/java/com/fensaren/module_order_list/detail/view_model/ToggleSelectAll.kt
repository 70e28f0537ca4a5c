package com.fensaren.module_order_list.detail.view_model

internal fun OrderOperationViewModel.toggleSelectAll() {
	// Passes true when at least one refund quantity is nonzero.
	val anySelected = !areAllRefundQuantitiesZero()
	setAllRefundDishesSelected(anySelected)
}
