/*
 * Adds one lazy column item per unsettled transaction, all drawn by one shared
 * UnsettledItemContent.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class UnsettledItemsBuilder(
    private val model: ShiftViewModel,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        val itemContent = UnsettledItemContent(model)
        // The count is the list size when built, which keeps every index in range.
        lazyColumn.items(
            count = model.unSettledTransactions.size,
        ) { index ->
            itemContent.invoke(this, index)
        }
    }
}
