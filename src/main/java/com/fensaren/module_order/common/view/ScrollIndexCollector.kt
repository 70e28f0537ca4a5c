/*
 * Forwards each emitted integer, in order, to the view model's updateSelectedExtra.
 */
package com.fensaren.module_order.common.view

import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import kotlinx.coroutines.flow.FlowCollector

class ScrollIndexCollector(private val viewModel: OrderBaseViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.updateSelectedExtra(value)
    }
}
