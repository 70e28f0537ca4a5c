/*
 * Draws one list row from the view model's unsettled transactions, followed by a divider.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.Composable
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftItemContentLambda(
    private val shiftViewModel: ShiftViewModel
) {
    @Composable
    operator fun invoke(lazyItem: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // The index comes from the list builder, which sizes the list from this same collection.
        val item = shiftViewModel.unSettledTransactions[index]
        // The row is marked when statusText equals this item's device_id.
        settlementRow(item, shiftViewModel.statusText.value == item.device_id)
        CommonDivider()
    }
}
