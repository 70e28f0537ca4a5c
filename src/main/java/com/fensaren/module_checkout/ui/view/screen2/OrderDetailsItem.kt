/*
 * Renders one lazy-list row that shows a single bill item, built from the view model and the
 * list's first bill model.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel
import com.fensaren.module_checkout.view_model.BillViewModel

class OrderDetailsItem (
    private val model: BillViewModel,
    private val list: List<OrderDetailBillModel>
) {
    @Composable
    fun renderOrderDetails(scope: LazyItemScope) {
        // first() throws on an empty list, so the list needs at least one entry, and only that
        // first entry is shown.
        showSingleBillItem(
            viewModel = model,
            it = list.first(),
        )
    }
}
