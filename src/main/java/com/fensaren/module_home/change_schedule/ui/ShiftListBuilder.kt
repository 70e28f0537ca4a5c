/*
 * Fills a lazy list with an optional summary row, followed by one row for each shift. The summary
 * row appears only while the view model's isSummaryVisible state is true, and it takes its own
 * isSelected flag. Each shift row is marked selected when its id equals selectedShift's id, and
 * tapping it passes that model to onShiftSelected.
 */
package com.fensaren.module_home.change_schedule.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.graphics.Color
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

internal class ShiftListBuilder(
    private val viewModel: ShiftViewModel,
    private val list: List<ShiftInfoItemModel>,
    private val isSelected: Boolean,
    private val onSummaryClick: () -> Unit,
    private val selectedBorderColor: Color,
    private val summaryShift: ShiftInfoItemModel,
    private val selectedShift: ShiftInfoItemModel?,
    private val onShiftSelected: (ShiftInfoItemModel) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Summary row shown ahead of the shift list when enabled
        if (viewModel.isSummaryVisible.value) {
            lazyListScope.item {
                SummaryShiftItem(isSelected, onSummaryClick, selectedBorderColor, summaryShift)
            }
        }
        // When selectedShift is null, no shift row is marked selected.
        lazyListScope.items(list) { model ->
            ShiftItem(
                model,
                selectedShift?.id == model.id,
                selectedBorderColor,
                { onShiftSelected(model) }
            )
        }
    }
}
