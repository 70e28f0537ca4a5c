/*
 * Renders a closeable dialog that lists every ongoing shift as a card and sits on shared state
 * from ShiftViewModel. Each card shows the creator, net sales, duration and start time, and has an
 * end-shift action. If the signed-in user owns one of the shifts, a summary card for it follows
 * the list. A bottom bar offers a start-shift button and a shift-history link. The dialog, the
 * bottom bar and the cards each call viewModel() with no key, so within one ViewModelStoreOwner
 * they read the same ShiftViewModel. That instance's shiftItems, settledState and isRemindEnabled
 * drive what appears. Ownership is decided by comparing an item's creatorId with
 * ShopSettingsStore.currentUser's userId.
 */
package com.fensaren.module_home.change_schedule.ui.view

import com.fensaren.module_home.change_schedule.ui.compat.formatMinutes
import com.fensaren.module_home.change_schedule.ui.compat.instance
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.datacache.DurationFormatter
import app.endpoints.ServerUrls
import app.shift.ShopSettingsStore
import toast.ToastUtils2
import app.util.AmountFormatter
import app.util.DateFormatter
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_common.ui.view.CommonCloseableDialog
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import kotlin.math.abs

@Composable
fun AllCurrentShiftBottomBar() {
    // viewModel() without a key returns the instance scoped to the nearest ViewModelStoreOwner.
    // When that owner matches the dialog's, this is the same ShiftViewModel whose settledState the
    // dialog sees.
    val viewModel: ShiftViewModel = viewModel()
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The start button is composed only while settledState is false. Once it flips to true,
        // the bar holds just the history link, and the Column spacing collapses to that single
        // child.
        if (!viewModel.settledState) {
            PrimaryButton(
                text = stringResource(R.string.start_shift),
                onClick = { viewModel.startShift() },
                modifier = Modifier.fillMaxWidth()
            )
        }
        Text(
            text = stringResource(R.string.shift_historical_shift_records),
            modifier = Modifier.clickableNoIndication {
                // A new ToastUtils2 is built from the composition's context on every tap to open
                // the shift-history URL. The false flag is passed through unchanged.
                ToastUtils2(context).openWebView(ServerUrls.shiftHistoryUrl, false)
            },
            style = AppTypography.bodyStyle().copy(
                color = AppColors2.valueText()
            )
        )
    }
}

@Composable
fun AllCurrentShiftDialogView() {
    val viewModel: ShiftViewModel = viewModel()
    val getOffViewModel: GetOffStatViewModel = viewModel()
    val listState = rememberLazyListState()
    // The first item whose creatorId equals the current user's id counts as the user's own shift;
    // if several match, the earliest in shiftItems wins. Here the result only picks the Scaffold
    // height cap. The summary card below repeats the same lookup.
    val myShift = viewModel.shiftItems.firstOrNull { it.creatorId == ShopSettingsStore.currentUser.value?.userId }
    // Visibility is bound to isRemindEnabled. Dismissing writes false back, so the dialog stays
    // closed until other code sets the flag to true again. The size is fixed at 494 dp wide and
    // 304–570 dp tall.
    CommonCloseableDialog(
        visible = viewModel.isRemindEnabled,
        onDismiss = { viewModel.isRemindEnabled = false },
        modifier = Modifier
            .width(494.dp)
            .heightIn(min = 304.dp, max = 570.dp)
    ) {
        Column(
            modifier = Modifier
                .padding(top = 40.dp)
                .padding(horizontal = 20.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.shift_ongoing_shifts),
                modifier = Modifier.padding(bottom = 24.dp),
                style = AppTypography.titleStyle().copy(
                    color = AppColors2.titleText()
                )
            )

            // The height cap for list plus summary is chosen by case. With no shifts it is 300 dp.
            // With shifts and one owned by the user it is 345 dp. With shifts, none owned, it is
            // 395 dp. For example, three shifts with the second created by the current user gives
            // 345 dp.
            Scaffold(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .heightIn(
                        max = if (viewModel.shiftItems.isNotEmpty()) {
                            if (myShift != null) 345.dp else 395.dp
                        } else {
                            300.dp
                        }
                    ),
                bottomBar = { AllCurrentShiftBottomBar() },
            ) { Column {
                if (viewModel.shiftItems.isNotEmpty()) {
                    // Capping the LazyColumn at 333 dp makes long lists scroll inside the Scaffold
                    // rather than stretch the dialog. Because listState is remembered, the scroll
                    // position survives recomposition.
                    LazyColumn(
                        modifier = Modifier.heightIn(
                            max = 333.dp
                        ),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Each shift becomes its own lazy item keyed by shiftId. Compose requires
                        // these keys to be unique, so two items with the same shiftId would fail
                        // when the list is laid out. The keys also let Compose keep per-item state
                        // when shifts are added or removed.
                        viewModel.shiftItems.forEach { item ->
                            item(key = item.shiftId) {
                                AllCurrentShiftItemView(item) {
                                    // The tapped item is passed on, so that shift is the one ended.
                                    viewModel.endShift(item)
                                }
                            }
                        }
                    }
                } else {
                    // With an empty list the placeholder is shown, with 20 dp below it. The
                    // summary card is then skipped as well, since no item can match the user.
                    EmptyCurrentShiftView(20.dp)
                }
                // The summary card appears only when the user owns a listed shift. Its tap goes to
                // GetOffStatViewModel.getOff(), not to ShiftViewModel, so opening the detail does
                // not end the shift.
                viewModel.shiftItems.firstOrNull { it.creatorId == ShopSettingsStore.currentUser.value?.userId }?.let { shiftItem ->
                    ShiftSummaryItemView(shiftItem) {
                        getOffViewModel.getOff()
                    }
                }
            } }
        }
    }
}

@Composable
fun AllCurrentShiftItemView(shiftInfo: ShiftInfoItemModel, onClick: () -> Unit) {
    val viewModel: ShiftViewModel = viewModel()
    // Background and border share cardShape so the fill and the outline follow the same corners.
    // Because clickableNoIndication comes before padding, the 16 dp inner padding is part of the
    // tap area. Tapping anywhere on the card runs the same onClick as the end button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = AppShapes.cardShape()
            )
            .border(
                width = 1.dp,
                color = AppColors2.borderColor(),
                shape = AppShapes.cardShape()
            )
            .clickableNoIndication { onClick() }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_start_shift_staff_icon),
            contentDescription = null
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The header row is fixed at 24 dp, matching the 24 dp icon beside it so the name
            // lines up with the icon.
            Row(
                modifier = Modifier.height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A null creator shows as an empty string. The name is limited to 150 dp so the
                // "(my shift)" label beside it keeps room.
                Text(
                    text = shiftInfo.creator ?: "",
                    modifier = Modifier.widthIn(max = 150.dp),
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.titleText()
                    )
                )
                // The same creatorId-to-userId comparison as in the dialog decides whether the
                // "(my shift)" suffix is shown.
                if (ShopSettingsStore.currentUser.value?.userId == shiftInfo.creatorId) {
                    Text(
                        text = "(${stringResource(R.string.shift_my_shift)})",
                        style = AppTypography.bodyStyle().copy(
                            color = AppColors2.valueText()
                        )
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = "${stringResource(R.string.shift_actual_sales)}:",
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors2.labelText()
                    )
                )
                Text(
                    text = AmountFormatter.format(shiftInfo.summary?.netSales ?: 0L),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.valueText()
                        )
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = "${stringResource(R.string.shift_shift_duration)}:",
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors2.labelText()

                    )
                )
                // shiftDuration is treated as milliseconds and turned into whole minutes by
                // integer division, so leftover seconds are dropped. For example, 5,430,000 →
                // 5,430 s → 90 min; 59,999 → 0 min. Null becomes 0.
                Text(
                    text = DurationFormatter.formatMinutes(
                        (shiftInfo.shiftDuration ?: 0L) / 1000 / 60
                    ),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.valueText()
                        )
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = "${stringResource(R.string.shift_start_shift)}:",
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors2.labelText()
                    )
                )
                Text(
                    text = DateFormatter.format(shiftInfo.startTime ?: 0L, "yyyy-MM-dd HH:mm"),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.valueText()
                        )
                )
            }
        }
        // The 35 dp top padding pushes the button down beside the detail rows instead of aligning
        // it with the name.
        Column(
            modifier = Modifier.padding(top = 35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // The button calls the same onClick as the whole card, so both routes run the caller's
            // lambda. In the dialog that lambda is endShift for this card's item.
            PrimaryButton(
                size = ButtonSize.Medium,
                text = stringResource(R.string.shift_ending_shift),
                contentModifier = Modifier.padding(horizontal = 12.dp),
                onClick = { onClick() }
            )
        }
    }
}

/**
 * The placeholder has a fixed 200 dp height with the image and text centred in it. bottomPadding
 * is applied first, so it adds space outside that 200 dp box.
 */
@Composable
fun EmptyCurrentShiftView(bottomPadding: Dp)  {
    //空状态
    Column(
        modifier = Modifier
            .padding(bottom = bottomPadding)
            .fillMaxWidth()
            .height(200.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_empty_shift),
            contentDescription = null,
            modifier = Modifier
                .width(160.dp)
                .padding(bottom = 8.dp)
        )
        Text(
            text = stringResource(R.string.shift_no_ongoing_shifts),
            style = AppTypography.bodyStyle().copy(
                color = AppColors2.labelText()
            )
        )
    }
}

/**
 * The summary card has the same layout as a shift card, but shows net sales and expected cash and
 * has a detail button. Both the card and the button call onClick.
 */
@Composable
fun ShiftSummaryItemView(shiftInfo: ShiftInfoItemModel, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = AppShapes.cardShape()
            )
            .border(
                width = 1.dp,
                color = AppColors2.borderColor(),
                shape = AppShapes.cardShape()
            )
            .clickableNoIndication { onClick() }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_shift_summary),
            contentDescription = null
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The header row is fixed at 24 dp to match the icon. The title may be up to 200 dp
            // wide, since no suffix shares this row.
            Row(
                modifier = Modifier.height(24.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.shift_shift_summary),
                    modifier = Modifier.widthIn(max = 200.dp),
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.titleText()
                    )
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = "${stringResource(R.string.shift_actual_sales)}:",
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors2.labelText()
                    )
                )
                Text(
                    text = AmountFormatter.format(shiftInfo.summary?.netSales ?: 0L),
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.valueText()
                        )
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ){
                Text(
                    text = "${stringResource(R.string.print_expected_cash)}:",
                    style = AppTypography.bodyStyle().copy(
                        color = AppColors2.labelText()

                    )
                )
                // A missing cash-drawer summary or a null expectedCash counts as 0L. A negative
                // value is formatted from its absolute value with a "- " prefix, so the formatter
                // only gets non-negative amounts. For example, -1250 is shown as "- " plus
                // format(1250), and 0 is shown through the first branch.
                val expectedCash = shiftInfo.cashDrawerSummary?.expectedCash ?: 0L
                Text(
                    text = if (expectedCash >= 0) {
                        AmountFormatter.format(expectedCash)
                    } else {
                        "- ${AmountFormatter.format(abs(expectedCash))}"
                    },
                    style = AppTypography.bodyStyle()
                        .copy(
                            color = AppColors2.valueText()
                        )
                )
            }

        }
        Column(
            modifier = Modifier.padding(top = 35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            // Here the horizontal padding goes to modifier, not contentModifier as in the shift
            // card. Together with widthIn(min = 80.dp), this keeps a short label from producing a
            // narrow button.
            PrimaryButton(
                size = ButtonSize.Medium,
                text = stringResource(R.string.shift_detail),
                modifier = Modifier
                    .widthIn(min = 80.dp)
                    .padding(horizontal = 12.dp),
                onClick = { onClick() }
            )
        }
    }
}
