/*
 * Draws a rounded card for one shift with the creator, the start time and, on request, the cash
 * the drawer should hold. The shift passed in is used first. Otherwise ShiftViewModel's selected
 * shift is used, and with neither the card is not drawn. Times go through DateFormatter and
 * amounts through MoneyFormatter.
 */
package com.fensaren.module_home.change_schedule.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Who opened the shift, when, and (showExpectedCash) the cash the drawer should hold. Without a
 * shift it shows the shift selected in the ShiftViewModel.
 */
@Composable
fun ShiftInfoCard(shift: ShiftInfoItemModel? = null, showExpectedCash: Boolean = false) {
    // The view model is only looked up when no shift is passed. If getSelectedShift() also gives
    // null, the function returns without drawing anything.
    val info = shift ?: viewModel<ShiftViewModel>().getSelectedShift() ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors2.backgroundColor(), AppShapes.roundedShape())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A null creator gives an empty title line rather than skipping it.
        Text(text = info.creator.orEmpty(), style = AppTypography.title())
        // A null startTime is formatted as 0 millis, so the epoch in DateFormatter's zone is shown
        // rather than a blank.
        Text(
            text = stringResource(R.string.shift_start_shift) + ": " +
                DateFormatter.format(info.startTime ?: 0L, "yyyy-MM-dd HH:mm"),
            style = AppTypography.body(),
        )
        // A missing cash drawer summary or expected cash is shown as a zero amount.
        if (showExpectedCash) {
            Text(
                text = stringResource(R.string.shift_end_expect_cash) + ": " +
                    MoneyFormatter.formatMoney(info.cashDrawerSummary?.expectedCash ?: 0L),
                style = AppTypography.body(),
            )
        }
    }
}
