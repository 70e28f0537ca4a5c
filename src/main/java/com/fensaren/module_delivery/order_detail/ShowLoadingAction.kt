/*
 * Callback that sets the view model's print error state to true when invoked.
 */
package com.fensaren.module_delivery.order_detail

internal class ShowLoadingAction(
    private val viewModel: DeliveryOrderDetailViewModel
) : Function0<kotlin.Unit> {
    override fun invoke() {
        viewModel.printErrorState.value = true
    }
}
