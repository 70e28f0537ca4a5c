/*
 * Fills a lazy list scope with one entry per unsettled transaction in the view model, each drawn
 * by shiftSettlementListItemView and followed by a divider.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope

import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

// ShiftSettlementColumnBuilder: 构建垂直列表（未结交易项）
class ShiftSettlementColumnBuilder(private val viewModel: ShiftViewModel) {

    fun populateColumn(lazyColumn: LazyListScope) {
        // Entries are identified only by position, and each slot looks its transaction up by index
        // in that same list.
        lazyColumn.items(viewModel.unSettledTransactions.size) { index ->
            shiftSettlementListItemView(index, viewModel.unSettledTransactions[index])
            CommonDivider()
        }
    }

}
