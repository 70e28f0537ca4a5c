/*
 * Fills a lazy list with one entry per unsettled transaction, drawing each one through a shared
 * content renderer.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftListBuilderLambda(
    private val shiftViewModel: ShiftViewModel
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    override fun invoke(lazyColumn: androidx.compose.foundation.lazy.LazyListScope) {
        // One renderer instance serves every row in this build.
        val itemContent = ShiftItemContentLambda(shiftViewModel)
        lazyColumn.items(shiftViewModel.unSettledTransactions.size) { index ->
            itemContent(this, index)
        }
    }
}
