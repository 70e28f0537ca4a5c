/*
 * Submits the view model's current tab name to createTabName.
 */
package com.fensaren.module_order.orderDetail

class ConfirmCreateTabNameCoroutine(private val viewModel: OrderDetailViewModel) {

    suspend fun execute() {
        viewModel.createTabName(viewModel.tabName.value)
    }
}
