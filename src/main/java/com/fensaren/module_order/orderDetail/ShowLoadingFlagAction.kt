/*
 * When invoked, sets the view model's canEditPrice value to true.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.functions.Function0

class ShowLoadingFlagAction(private val viewModel: OrderDetailViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.canEditPrice.value = true
    }
}
