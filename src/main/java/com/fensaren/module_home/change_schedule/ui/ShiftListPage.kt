/*
 * Builds the Compose screen that lists ongoing shifts: a header with a print icon, a summary card
 * followed by one card per shift, and an action button. ShiftListPage reads a loading flag and a
 * selected shift from ShiftViewModel, print-dialog visibility from ShiftManagementViewModel, and
 * the logged-in user from ShiftSettingsStore, then hands the list to ShiftListView. ShiftListView
 * always renders ShiftSummaryItemView first and then a ShiftListItemView for each shift. The
 * caller owns the selection: a null model means the summary card is highlighted, clicking the
 * summary reports null through onShiftClicked, and clicking a card reports that shift. The print
 * dialog is composed on every pass and shows or hides from the collected visibility flag.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.module_home.change_schedule.ui.compat.formatMinutes
import com.fensaren.module_home.change_schedule.ui.compat.instance
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.shiftListPrintDialog
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import store.ShiftSettingsStore
import app.datacache.DurationFormatter
import app.common.util.MoneyFormatter
import app.util.DateFormatter
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/**
 * Placeholder shown in place of the list when shiftList is empty; ShiftListPage passes a modifier
 * with weight(1f), so it takes the height left between the header and the button.
 */
@Composable
fun EmptyShiftListView(modifier: Modifier) {
    // The Box centres the column horizontally across the full width; its height comes only from
    // the caller's modifier.
    Box (
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally  // 水平居中
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_empty_data),
                contentDescription = null,
                modifier = Modifier.size(160.dp)
            )
            Text(
                text = stringResource(id = R.string.shift_no_ongoing_shifts),
                textAlign = TextAlign.Center,
                style = AppTypography.body().copy(
                    color = AppColors.textSecondary()
                ),
            )
        }
    }
}

/**
 * Shift item view
 */
@Composable
fun ShiftListItemView(model: ShiftInfoItemModel, selected: Boolean, color: Color, onClick: () -> Unit) {
    // Selection styling: a selected card gets a 2dp border in the passed accent colour, a white
    // background and accent-coloured text, while an unselected card gets a 1dp secondary border, a
    // transparent background and white or secondary text.
    Box (
        contentAlignment = Alignment.TopStart
    ){
        // Border and background come before padding, so they cover the whole card including its
        // 20dp inset; clickableNoIndication comes after padding, so only the inner content area
        // reacts to taps, not the padded margin.
        Column (
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    width = if (selected) 2.dp else 1.dp,
                    color = if (selected) color else AppColors.textSecondary(),
                    shape = RoundedCornerShape(8.dp)
                )
                .background(
                    color = if (selected) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(20.dp)
                .clickableNoIndication(
                    onClick = onClick
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // A null creator falls back to the literal text "Unknown".
            Text(
                text = model.creator ?: "Unknown",
                modifier = Modifier
                    .padding(bottom = 12.dp),
                color = if (selected) color else Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "${stringResource(id = R.string.shift_sales_amount)}:",
                    color = if (selected) color else AppColors.textSecondary(),
                    fontSize = 14.sp,
                )
                // A missing summary or netSales is shown as a formatted zero rather than hiding
                // the row.
                Text(
                    text = MoneyFormatter.formatMoney(model.summary?.netSales ?: 0L),
                    color = if (selected) color else AppColors.textTertiary(),
                    fontSize = 14.sp,
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "${stringResource(id = R.string.shift_duration)}:",
                    color = if (selected) color else AppColors.textSecondary(),
                    fontSize = 14.sp,
                )
                // shiftDuration is divided down to whole minutes with integer division before
                // formatting, e.g. 5,430,000 → 5,430 → 90; any remainder is dropped, so 59,999
                // shows as 0, and a null duration also becomes 0.
                Text(
                    text = DurationFormatter.instance.formatDuration((model.shiftDuration ?: 0L) / 1000 / 60),
                    color = if (selected) color else AppColors.textTertiary(),
                    fontSize = 14.sp,
                )
            }
            // The start-time row is left out entirely when startTime is null; otherwise the value
            // is converted to Long and passed to formatTimestamp.
            model.startTime?.toLong()?.let {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "${stringResource(id = R.string.shift_shift_start_time)}:",
                        color = if (selected) color else AppColors.textSecondary(),
                        fontSize = 14.sp,
                    )
                    Text(
                        text = formatTimestamp(it),
                        color = if (selected) color else AppColors.textTertiary(),
                        fontSize = 14.sp,
                    )
                }
            }
        }
        // The check-mark icon is aligned to the top-end corner of the outer Box, so it overlays
        // the card's corner only while the card is selected.
        if (selected){
            Image(
                painter = painterResource(id = R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp),
            )
        }
    }
}

@Composable
fun ShiftListPage(shiftList: List<ShiftInfoItemModel>, model: ShiftInfoItemModel?, onShiftClicked: (ShiftInfoItemModel?) -> Unit = {}, onClick: () -> Unit = {}) {
    // Both view models come from viewModel() with no key, so they resolve per class against the
    // nearest ViewModelStoreOwner; ShiftListView makes the same ShiftViewModel call.
    val shiftManagementViewModel: ShiftManagementViewModel = viewModel()
    val shiftViewModel: ShiftViewModel = viewModel()
    // Collecting the flow as state makes this composable recompose whenever dialog visibility
    // changes, which drives the shiftListPrintDialog call below.
    val showDetailDialog by shiftManagementViewModel.detailDialogVisibleFlow
        .collectAsState()
    val context = LocalContext.current
    val listState = rememberLazyListState()
    // A null model is the convention for "summary selected"; any non-null model highlights the
    // matching shift card instead.
    val summarySelected = model == null
    // The view model's current shift is only forwarded to the summary card, which reads its
    // netSales and expected cash.
    val selectShift = shiftViewModel.shiftInfoItemState.value
    val loginUser = ShiftSettingsStore.instance.currentUser.collectAsState().value
    val loginUserId = loginUser?.userId
    // With no user, or a null or empty userId, this is false without scanning the list; otherwise
    // it is true only when some shift's creatorId equals the user's id.
    val loginUserHasCurrentShift = if (loginUserId.isNullOrEmpty()) false else {
        shiftList.any {it.creatorId == loginUserId}
    }
    // The bottom button is shown whenever the logged-in user has no shift in the list, which
    // includes the case where nobody is logged in.
    val displayStart = !loginUserHasCurrentShift
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground())
            .padding(top = 20.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // While loadingState2 is true, header, list and button are all replaced by a centred
        // loading text; the print dialog below is outside this branch and is still composed.
        if (!shiftViewModel.loadingState2.value) {
            Row (
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ){
                Text(
                    text = stringResource(R.string.shift_ongoing_shifts),
                    style = AppTypography.title().copy(
                        color = Color.White,
                    )
                )
                // Tapping the print icon only flips the view model's dialog flag; the dialog
                // appears on the next recomposition through showDetailDialog.
                Icon(
                    painter = painterResource(R.drawable.ic_print_svg),
                    contentDescription = "Print Shift List",
                    modifier = Modifier
                        .size(24.dp)
                        .clickableNoIndication {
                            shiftManagementViewModel.showDetailDialog()
                        },
                    tint = Color.White
                )
            }
            // A Spacer with top padding serves as a fixed 20dp gap between the header row and the
            // list.
            Spacer(modifier = Modifier.padding(top = 20.dp))
            // Both branches use weight(1f) so the list or the empty view fills the remaining
            // height and keeps the button pinned at the bottom of the column.
            if (shiftList.isNotEmpty()){
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The trailing lambda is the summary card's click handler; it reports null so
                    // the caller switches selection back to the summary.
                    ShiftListView(shiftList, model, onShiftClicked, AppColors2.primary(), listState, summarySelected, selectShift) {
                        onShiftClicked(null)
                    }
                }
            }else{
                EmptyShiftListView(Modifier
                    .weight(1f)
                    .padding(horizontal = 20.dp))
            }
            // The button has no state of its own and delegates straight to the page's onClick
            // parameter.
            if (displayStart) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, top = 16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Fixed 360dp width centred inside the full-width Box; on narrower space the
                    // width is limited by the available constraints.
                    Button(
                        modifier = Modifier
                            .width(360.dp)
                            .align(Alignment.Center)
                            .padding(vertical = 0.dp),
                        onClick = onClick,
                        elevation = ButtonDefaults.elevation(
                            defaultElevation = 0.dp,
                            pressedElevation = 0.dp,
                            hoveredElevation = 0.dp,
                            focusedElevation = 0.dp,
                            disabledElevation = 0.dp,
                        ),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = AppColors2.primary(),
                            contentColor = Color.White // 设置文本颜色为白色
                        ),
                        contentPadding = PaddingValues(vertical = 10.dp)
                    ) {
                        Text(
                            text = stringResource(id = R.string.change_schedule_home_title),
                            color = Color.White
                        )
                    }
                }
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(id = R.string.common_loading),
                    style = AppTypography.caption().copy(
                        color = AppColors2.textPrimary()
                    )
                )
            }
        }
        // The first lambda dismisses the dialog, and the trailing one receives the dialog's chosen
        // value and passes it together with the current context to printShiftList.
        shiftListPrintDialog(showDetailDialog, {
            shiftManagementViewModel.hideDetailDialog()
        }) {
            shiftManagementViewModel.printShiftList(context, it)
        }
    }
}

/**
 * Pure rendering of the list; selection state and click routing all come in as parameters from
 * ShiftListPage.
 */
@Composable
fun ShiftListView(shiftList: List<ShiftInfoItemModel>, model: ShiftInfoItemModel?, onShiftClicked: (ShiftInfoItemModel?) -> Unit, color: Color, listState: LazyListState, summarySelected: Boolean, selectShift: ShiftInfoItemModel?, onClick: () -> Unit){
    // Obtained here but not read in this function's body; all data arrives through parameters.
    val shiftViewModel: ShiftViewModel = viewModel()
    // The scrollbar is enabled only for more than two shifts; the summary item is not counted, so
    // two shifts plus the summary give three rows and no scrollbar.
    CommonLazyColumnScrollbar(
        listState = listState,
        rightSide = true,
        showScrollbar = shiftList.size > 2,
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The summary card is always the first item, ahead of every shift card.
            item {
                ShiftSummaryItemView(
                    selected = summarySelected,
                    onClick = onClick,
                    color = color,
                    model = selectShift
                )
            }
            // A card counts as selected when shift == model, so highlighting relies on
            // ShiftInfoItemModel's equality; no key is supplied, so items are tracked by position.
            items(shiftList) { shift ->
                ShiftListItemView(
                    model = shift,
                    selected = shift == model,
                    color = color
                ) {
                    // Each card reports its own shift object, which the caller then passes back as
                    // model on the next composition.
                    onShiftClicked(shift)
                }
            }
        }
    }
}

/**
 * Shift summary item view
 */

@Composable
fun ShiftSummaryItemView(selected: Boolean, onClick: () -> Unit, color: Color, model: ShiftInfoItemModel?) {
    // Same selected and unselected styling as ShiftListItemView, but the card is fixed at 360dp
    // wide instead of filling the width and uses smaller vertical padding.
    Box (
        contentAlignment = Alignment.TopStart
    ){
        Column (
            modifier = Modifier
                .width(360.dp)
                .border(
                    width = if (selected) 2.dp else 1.dp,
                    color = if (selected) color else AppColors.textSecondary(),
                    shape = RoundedCornerShape(8.dp)
                )
                .background(
                    color = if (selected) Color.White else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 20.dp, vertical = 12.dp)
                .clickableNoIndication(
                    onClick = onClick
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Text(
                text = stringResource(id = R.string.shift_summary),
                modifier = Modifier
                    .padding(bottom = 16.dp),
                color = if (selected) color else Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // Values come from the model passed in (the view model's selected shift), not from
            // totals over the list; a null model or null summary shows zero.
            val netSales = model?.summary?.netSales ?: 0L
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = "${stringResource(id = R.string.shift_actual_sales)}:",
                    style = AppTypography.caption().copy(
                        color = if (selected) color else AppColors.textSecondary()
                    )
                )
                Text(
                    text = MoneyFormatter.formatMoney(netSales),
                    style = AppTypography.caption().copy(
                        color = if (selected) color else Color.White
                    )
                )
            }
            // A Spacer with top padding provides the 12dp gap between the two rows.
            Spacer(modifier = Modifier.padding(top = 12.dp))
            // A missing cashDrawerSummary or expectedCash also falls back to zero.
            val expectedCash = model?.cashDrawerSummary?.expectedCash ?: 0L
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = "${stringResource(id = R.string.shift_expected_cash)}:",
                    color = if (selected) color else AppColors.textSecondary(),
                    fontSize = 14.sp,
                )
                Text(
                    text = MoneyFormatter.formatMoney(expectedCash),
                    color = if (selected) color else Color.White,
                    fontSize = 14.sp,
                )
            }
        }
        // The check mark overlays the top-end corner of the Box in the same way as on the shift
        // cards.
        if (selected){
            Image(
                painter = painterResource(id = R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp),
            )
        }
    }
}

/**
 * Formats an epoch value with a 24-hour "yyyy-MM-dd HH:mm" pattern; any exception thrown by the
 * formatter is swallowed and shown as "-" so a bad timestamp cannot crash the card.
 */
fun formatTimestamp(timestamp: Long): String {
    return try {
        DateFormatter.format(timestamp, "yyyy-MM-dd HH:mm")
    } catch (e: Exception) {
        "-"
    }
}
