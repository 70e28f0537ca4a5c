/*
 * Draws one unsettled transaction row, looked up by index in the view model's
 * unSettledTransactions, followed by a divider.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class UnsettledItemContent(
    private val model: ShiftViewModel,
) {
    @Composable
    fun invoke(items: LazyItemScope, index: Int) {
        // Index must lie within unSettledTransactions. UnsettledItemsBuilder ensures this by using
        // the list size as its item count.
        val item = model.unSettledTransactions[index]
        itemView(index, item)
        CommonDivider()
    }

    /** The same row without the item scope. */
    @Composable
    operator fun invoke(index: Int) {
        shiftSettlementListItemView(index, model.unSettledTransactions[index])
        CommonDivider()
    }
}
