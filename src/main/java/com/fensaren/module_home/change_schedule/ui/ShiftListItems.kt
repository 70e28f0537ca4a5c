package com.fensaren.module_home.change_schedule.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

/** The summary row of the shift list. */
@Composable
internal fun SummaryShiftItem(isSelected: Boolean, onClick: () -> Unit, color: Color, summaryShift: ShiftInfoItemModel) {
    ShiftSummaryItemView(isSelected, onClick, color, summaryShift)
}

/** One shift of the shift list. */
@Composable
internal fun ShiftItem(model: ShiftInfoItemModel, selected: Boolean, color: Color, onClick: () -> Unit) {
    ShiftListItemView(model, selected, color, onClick)
}
