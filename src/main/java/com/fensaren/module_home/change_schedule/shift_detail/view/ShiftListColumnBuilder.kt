/*
 * Fills a lazy list with one settlement row and a divider for each unsettled transaction; invoke
 * forwards to addColumnItems so this can serve as list content.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope

import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftListColumnBuilder(private val viewModel: ShiftViewModel) :
    Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        addColumnItems(p1)
    }

    fun addColumnItems(scope: LazyListScope) {
        scope.items(viewModel.unSettledTransactions.size) { index ->
            val model = viewModel.unSettledTransactions[index]
            // Row numbers start at 1, and a row gets bottom space only while statusText equals its
            // device_id.
            settlementListItemView(
                index = index + 1,
                data = model,
                showBottomSpace = viewModel.statusText.value == model.device_id
            )
            CommonDivider()
        }
    }
}
