package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Renders a single unsettled transaction item with a divider below it.
 */
private class UnsettledItemContent(
    private val model: ShiftViewModel
) {

    @Composable
    operator fun invoke(index: Int) {
        // The index must be within unSettledTransactions, and a divider follows every item, the
        // last one included.
        shiftSettlementListItemView(index, model.unSettledTransactions[index])
        CommonDivider()
    }
}
