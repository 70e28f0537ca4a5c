package com.fensaren.module_home.change_schedule.ui.view.fee

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import theme.AppColors

/*
 * The shift detail rows under the parameter names the fee summary uses (label, isButton, isBold,
 * valueColor, subTitle); they draw the shift detail view's own rows.
 */

@Composable
fun ShiftDetailItemView(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    isButton: Boolean = false,
    isBold: Boolean = false,
    valueColor: Color = AppColors.textPrimary(),
    onClick: () -> Unit = {},
) {
    com.fensaren.module_home.change_schedule.ui.view.ShiftDetailItemView(
        name = label,
        value = value,
        modifier = modifier,
        fontColor = valueColor,
        semibold = isBold,
        showDetail = isButton,
        onClick = onClick,
    )
}

@Composable
fun ShiftDetailTitleView(title: String, subTitle: String = "") {
    com.fensaren.module_home.change_schedule.ui.view.ShiftDetailTitleView(title = title, extra = subTitle)
}
