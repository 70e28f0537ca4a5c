/*
 * Supplies a LazyListScope builder that adds one item per unsettled transaction, each drawn by
 * UnsettledItemContent for its index.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.lazy.LazyListScope
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

/**
 * Builds the LazyColumn item list for the unsettled transactions.
 */
private class LazyListBuilder(
    private val model: ShiftViewModel
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        buildItems(lazyColumn)
    }

    private fun buildItems(lazyColumn: LazyListScope) {
        // The count is read when the list is built, and an empty list adds no items.
        lazyColumn.items(model.unSettledTransactions.size) { index ->
            UnsettledItemContent(model)(index)
        }
    }
}
