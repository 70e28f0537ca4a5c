package com.fensaren.module_order.orderDetail

/**
 * Sets the seat-number-enabled flag to false and the dish-cancel visibility to true.
 */
internal class ApplyLoadedStateLambda(
    private val viewModel: OrderDetailViewModel
) : () -> Unit {
    override fun invoke() {
        // Both values are overwritten on every call, whatever they held before.
        viewModel.getSeatNumberEnabled().value = false
        viewModel.getDishCancelVisible().value = true
    }
}
