/*
 * When invoked, sets seatNumberEnabled to false and then dishCancelVisible to true on the view
 * model.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.functions.Function0

class SwitchPanelAction(private val viewModel: OrderDetailViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.seatNumberEnabled.value = false
        viewModel.dishCancelVisible.value = true
    }
}
