/*
 * Stores the captured index into the view model's seatCount state when invoked.
 */
package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.view_model.OrderBaseViewModel

class SelectSkuIndexAction(private val viewModel: OrderBaseViewModel, private val index: Int) : () -> Unit {
    override fun invoke() {
        viewModel.seatCount.value = index
    }
}
