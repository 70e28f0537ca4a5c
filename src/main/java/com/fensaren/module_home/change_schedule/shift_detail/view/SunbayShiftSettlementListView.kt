/*
 * Builds the Compose screens for settling a shift: a dialog for choosing devices to settle, a
 * one-line device row that swaps its tail for a "more" button when it runs out of room, a dialog
 * and row for settlement results, and the main list of unsettled transactions with its top bar.
 * Each composable that needs shared data gets ShiftViewModel through viewModel(), so with the same
 * ViewModelStoreOwner they read and change one object: checked devices, load state, unsettled
 * transactions and the flags that show or hide each dialog. The main screen starts loading in a
 * LaunchedEffect, shows a loader, the list or an empty view from that state, and composes each
 * dialog only while its view-model flag is set.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors
import theme.AppTypography
import theme.BrandColors
import app.util.AmountFormatter
import app.common.util.MoneyFormatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.layout.SubcomposeLayout
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.text.style.TextAlign
import com.fensaren.data.change_schedule.model.SettleItem
import theme.ThemeColors
import androidx.compose.foundation.Image
import androidx.compose.ui.res.painterResource
import theme.AppTextStyles
import theme.StatusColors
import theme.TextColors
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.LoadingView
import theme.AppColors2
import androidx.compose.material.Divider
import com.fensaren.module_common.ext.isTrue

/**
 * Always shown once composed, so the caller controls whether it appears. The close icon and the
 * dialog's own dismiss both call onDismissRequest, and outside touches are turned off through
 * cancelOnTouchOutside. The settle button only reports the click through onSettleClicked and does
 * no settling itself.
 */
@Composable
fun SunbayConfirmSettlementDialog(
    onDismissRequest: () -> Unit,
    onSettleClicked: () -> Unit,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so device checks
    // made here are the same state other composables in this file read from ShiftViewModel.
    val vm: ShiftViewModel = viewModel()
    CommonDialog(
        isShown = true,
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
        cancelOnTouchOutside = false,
        width = 728.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    AppColors.surface,
                    RoundedCornerShape(12.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 标题栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.header,
                        RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.end_batch_settlement),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
                IconButton(
                    onClick = onDismissRequest,
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }

            // 内容区域
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.surface)
                    .padding(20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(id = R.string.payment_select_devices),
                    style = AppTypography.headline.copy(color = Color.White)
                )
                // The value comes from vm.getDuration(), is formatted by AmountFormatter.format
                // and follows the localized total label plus ": ". It is read again on each
                // recomposition.
                Text(
                    text = stringResource(R.string.common_total) + ": " + AmountFormatter.format(vm.getDuration()),
                    style = AppTypography.body.copy(color = AppColors.textSecondary)
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .background(AppColors.header)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 复选框 + Devices
                val areAllChecked = vm.areAllDevicesChecked()
                // Weights 1.5, 1 and 1 split the header, so the device column gets 1.5/3.5, about
                // 43% of the width. The checkbox uses areAllChecked as read in this composition,
                // and a tap calls setAllChecked with its opposite. If two of three devices are
                // checked, areAllChecked is false and the tap checks all of them. A second tap
                // clears all.
                Row(
                    modifier = Modifier.weight(1.5f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The fixed 24.dp size keeps the checkbox inside the 10.dp vertical header
                    // padding instead of the larger default touch size.
                    Checkbox(
                        checked = areAllChecked,
                        onCheckedChange = { vm.setAllChecked(!areAllChecked) },
                        modifier = Modifier
                            .width(24.dp)
                            .height(24.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = BrandColors.primary,
                            uncheckedColor = AppColors.textSecondary
                        )
                    )
                    Text(
                        modifier = Modifier.padding(start = 10.dp),
                        text = stringResource(R.string.payment_devices),
                        style = AppTypography.label.copy(color = Color.White)
                    )
                }
                Text(
                    text = stringResource(id = R.string.payment_transactions),
                    style = AppTypography.label.copy(color = Color.White),
                    modifier = Modifier.weight(1f)
                )

                Text(
                    text = stringResource(id = R.string.payment_amount),
                    style = AppTypography.label.copy(color = Color.White),
                    modifier = Modifier.weight(1f)
                )
            }

            // A horizontal divider separates the column headings from the footer holding the
            // settle button.
            SettlementDivider(isVertical = false)

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.footer,
                        RoundedCornerShape(
                            bottomEnd = 12.dp,
                            bottomStart = 12.dp
                        )
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Read once and used for both the enabled flag and the label colour, so the text
                // colour always matches the button's state. With nothing checked, the button is
                // disabled and shows the buttonForeground colour.
                val hasChecked = vm.hasCheckedItem()
                Button(
                    onClick = onSettleClicked,
                    enabled = hasChecked,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = BrandColors.primary,
                        disabledBackgroundColor = AppColors.buttonContainer,
                    ),
                    modifier = Modifier
                        .padding(16.dp, 10.dp)
                        .align(Alignment.CenterEnd),
                    content = {
                        Text(
                            text = stringResource(R.string.settle_selecte_batch),
                            style = AppTypography.label,
                            color = if (hasChecked) Color.White else AppColors.buttonForeground
                        )
                    }
                )

            }
        }
    }
}

/**
 * Shows the device list in a dialog with no confirm or cancel buttons. It closes by tapping
 * outside or through onCancel, which calls onClose.
 */
@Composable
private fun SunbayDevicesView(onClose: () -> Unit) {
    val shiftViewModel: ShiftViewModel = viewModel()

    NewCommonDialog(
        canceledOnTouchOutside = true,
        title = stringResource(R.string.payment_all_devices),
        noNeedCancelBtn = true,
        confirmText = null,
        cancelText = null,
        iconRes = null,
        buttonArrangement = NewButtonArrangement.None,
        onCancel = onClose,
        content = {
            LazyColumn(modifier = Modifier) {
                // SunbayDevicesViewItems is placed as one lazy item, so its whole content is
                // composed at once instead of per device.
                item {
                    SunbayDevicesViewItems(shiftViewModel)
                }
            }
        }
    )
}

/**
 * 设备列表区：一行尽可能多地显示，放不下时在末尾显示更多按钮，点击触发 onOverflowClick。
 *
 * 使用 [SubcomposeLayout] 在同一测量轮里完成「子项测量 + 布局 + 溢出判定」。
 */
@Composable
private fun SunbaySettlementDeviceOverflowRow(
    items: List<PayDeviceListItemModel>,
    onOverflowClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An empty list emits no layout at all, so the row takes no space and the "more" button never
    // appears.
    if (items.isEmpty()) return
    SubcomposeLayout(modifier = modifier) { constraints ->
        val maxW = constraints.maxWidth
        // Dropping the minimums lets each child measure at its own size within the max bounds.
        // Without this, a parent minimum width could push each device chip to full width and break
        // the fit check.
        val inner = constraints.copy(minWidth = 0, minHeight = 0)
        // Each root node emitted by SunbaySettlementDeviceFlowRow becomes one placeable, and the
        // overflow loop below counts these placeables. In the fits case visibleCount is
        // items.size, and take() later caps it at the placeable count.
        val itemPlaceables = subcompose("device_items") {
            SunbaySettlementDeviceFlowRow(items, modifier = Modifier)
        }.map { it.measure(inner) }

        // The "more" button uses its own subcompose slot so it can be measured even when it is not
        // placed. first() needs at least one root, and the Box provides one and carries the click
        // handler.
        val morePlaceable = subcompose("more") {
            Box(modifier = Modifier.clickable(onClick = onOverflowClick)) {
                MasksImageMoreView(
                    iconUrl = "https://cdn.example/global_payment/more_icon.png",
                    forceShow = true,
                    modifier = Modifier.size(30.dp),
                )
            }
        }.first().measure(inner)
        val moreW = morePlaceable.width

        // Worked example: maxW 300 and widths 100, 120 and 90 give sumW 310, which does not fit.
        // With moreW 40, k=0 gives 100+40=140, so keep. k=1 gives 220+40=260, so keep. k=2 gives
        // 310+40=350, which is over 300, so stop. The result is two items plus the button.
        val sumW = itemPlaceables.sumOf { it.width }
        val (visibleCount, showMoreChip) = if (sumW <= maxW) {
            items.size to false
        } else {
            var acc = 0
            var k = 0
            // The loop always breaks before the end, because adding the last width gives sumW,
            // which is already above maxW. So at most size−1 items are shown when the button
            // appears. If the first item plus the button is already too wide, k stays 0 and only
            // the button is shown.
            while (k < itemPlaceables.size) {
                acc += itemPlaceables[k].width
                if (acc + moreW > maxW) break
                k++
            }
            k to true
        }

        val chosen = itemPlaceables.take(visibleCount)
        // The height is taken from the visible items only, plus the button when shown, so hidden
        // items never make the row taller. With no placeables, maxOfOrNull gives null and the
        // height falls back to 0.
        val contentH =
            chosen.maxOfOrNull { it.height } ?: 0
        val chipH = if (showMoreChip) morePlaceable.height else 0
        val totalH = maxOf(contentH, chipH)

        // The row always reports the full maxWidth from the incoming constraints, whatever the
        // items use.
        layout(maxW, totalH) {
            var x = 0
            chosen.forEach { p ->
                p.placeRelative(x, (totalH - p.height) / 2)
                x += p.width
            }
            if (showMoreChip) {
                // The button normally sits right after the last visible item, since the loop left
                // room for it. The other branch covers a button wider than the remaining space,
                // which happens when k is 0 and moreW > maxW. That branch pins the button to the
                // right edge and clamps it at 0 so it never starts at a negative x.
                val extra = maxW - x
                val moreX = if (extra >= moreW) {
                    x
                } else {
                    (maxW - moreW).coerceAtLeast(0)
                }
                morePlaceable.placeRelative(moreX, (totalH - morePlaceable.height) / 2)
            }
        }
    }
}

// Dialog that presents the result of a shift settlement, with its header,
// success/failure totals, column headings, the list of settled items and a close button.
@Composable
fun SunbaySettlementResultDialog(
    items: List<SettleItem>,
    onClose: () -> Unit
) {
    CommonDialog(
        visible = true,
        showTitle = false,
        onClose = onClose,
        widthDp = 728.dp,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // A status counts as success only when it equals "success" exactly, with the same case.
        // Every other value, including null, counts as failed. For five items with three
        // successes, the summary reads "Success: 3   Failed: 2".
        val successCount = items.count { it.settleStatus == "success" }
        val failCount = items.size - successCount
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors.surfaceColor(), RoundedCornerShape(12.dp))
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.headerColor(),
                        RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
                    .padding(20.dp, 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.payment_settlement_result),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                IconButton(
                    onClick = onClose
                ) {
                    ShiftDetailIcons.closeIconContent()
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.surfaceColor())
                    .padding(20.dp, 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.payment_settlement_result),
                    style = AppTypography.titleStyle().copy(color = Color.White)
                )
                Text(
                    text = "${stringResource(R.string.common_success)}: $successCount   ${
                        stringResource(
                            R.string.common_failed
                        )
                    }: $failCount",
                    style = AppTypography.summaryStyle().copy(color = AppColors.summaryColor())
                )
            }
            // The weights 1.6, 0.9, 0.9 and 1.2 are the same as in SunbaySettlementResultItemRow,
            // so each heading lines up with its column in the rows below.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .background(AppColors.headerColor())
                    .padding(16.dp, 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.payment_devices),
                    modifier = Modifier.weight(1.6f),
                    style = AppTypography.bodyStyle().copy(color = Color.White)
                )
                Text(
                    text = stringResource(R.string.payment_transactions),
                    modifier = Modifier.weight(0.9f),
                    style = AppTypography.bodyStyle().copy(color = Color.White),
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(R.string.payment_amount),
                    modifier = Modifier.weight(0.9f),
                    style = AppTypography.bodyStyle().copy(color = Color.White),
                    textAlign = TextAlign.Center
                )
                Text(
                    text = stringResource(R.string.payment_settlement_result),
                    modifier = Modifier.weight(1.2f),
                    style = AppTypography.bodyStyle().copy(color = Color.White),
                    textAlign = TextAlign.Start
                )
            }

            // The 420.dp height cap keeps the dialog bounded, and longer result lists scroll
            // inside it. Rows come from settleItems(items) using the same horizontal padding as
            // the heading row.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .padding(horizontal = 20.dp)
            ) {
                settleItems(items)
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.dialogColor(),
                        RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
                    )
                    .padding(20.dp, 10.dp)
            ) {
                // This button and the header close icon both call onClose, so the caller's dismiss
                // handling is the same from either one.
                Button(
                    onClick = onClose,
                    modifier = Modifier
                        .padding(16.dp, 10.dp)
                        .align(Alignment.CenterEnd),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = ThemeColors.buttonColor()
                    )
                ) {
                    ShiftDetailIcons.gotItButtonContent()
                }

            }
        }
    }
}

// Draws a single settlement result row: name, count, amount and success or failure status.
@Composable
fun SunbaySettlementResultItemRow(item: SettleItem) {
    // This uses the same exact "success" match as the dialog's counts, so a row's icon and colour
    // always agree with the success and failure totals.
    val isSuccess = item.settleStatus == "success"
    // Falls back from name plus TPN, to name, to TPN, to deviceId, to "-". Example: name "A" and
    // tpn "T1" give "A(T1)". A null name with tpn "T1" gives "T1". If all three are null or empty,
    // the result is "-".
    val merchantName = when {
        !item.name.isNullOrEmpty() && !item.tpn.isNullOrEmpty() -> "${item.name}(${item.tpn})"
        !item.name.isNullOrEmpty() -> item.name ?: ""
        !item.tpn.isNullOrEmpty() -> item.tpn ?: ""
        item.deviceId.isNullOrEmpty() -> "-"
        else -> item.deviceId ?: ""
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 42.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Name and TPN, falling back to the device id
        Text(
            text = merchantName,
            modifier = Modifier.weight(1.6f),
            style = AppTextStyles.bodyText().copy(
                color = TextColors.primary()
            )
        )
        // Count
        Text(
            text = (item.settleCount ?: 0).toString(),
            modifier = Modifier.weight(0.9f),
            style = AppTextStyles.bodyText().copy(
                color = TextColors.primary()
            ),
            textAlign = TextAlign.Center
        )
        // Amount
        Text(
            text =  ("${AmountFormatter.format(item.settleAmount?.toLong() ?: 0L)}"),
            modifier = Modifier.weight(0.9f),
            style = AppTextStyles.bodyText().copy(
                color = TextColors.primary()
            ),
            textAlign = TextAlign.Center
        )
        // Result with icon
        Row(
            modifier = Modifier.weight(1.2f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The success or failure icon follows isSuccess. It has no content description because
            // the text next to it states the result.
            Image(
                painter = painterResource(
                    if (isSuccess) com.fensaren.module_home.R.drawable.ic_suc_svg
                    else com.fensaren.module_home.R.drawable.ic_fail_svg
                ),
                contentDescription = null
            )
            Text(
                text = if (isSuccess) {
                    stringResource(com.fensaren.module_home.R.string.common_success)
                } else {
                    // Only a null errMessage falls back to the localized failure text, so an empty
                    // non-null message is shown as it is.
                    item.errMessage
                        ?: stringResource(com.fensaren.module_home.R.string.payment_settlement_fail)
                },
                modifier = Modifier.weight(1f),
                style = AppTextStyles.statusText().copy(
                    color = if (isSuccess) TextColors.primary() else StatusColors.error()
                )
            )
        }
    }
}

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun SunbayShiftSettlementListContentView(onClose : (() -> Unit)? = null) {
    // Local, remembered flag for the SettlementActionsBar. The "more" callback sets it, onDismiss
    // clears it, and it resets when this screen leaves composition.
    val openDialog = remember { mutableStateOf(false) }
    val shiftViewModel = viewModel<ShiftViewModel>()
    // The effect is keyed on the result of isSettlementEnabled(). It runs on first composition and
    // again whenever that result changes, cancelling the earlier run. prepareSettlement() is
    // always called before queryUnSettledTransactionList().
    LaunchedEffect(shiftViewModel.isSettlementEnabled()){
        shiftViewModel.prepareSettlement()
        shiftViewModel.queryUnSettledTransactionList()
    }
    Scaffold(
        modifier = Modifier
            .width(820.dp)
            .fillMaxHeight()
            .background(Color.White)
            .clickableNoIndication {
            },
        topBar = {
            SunbayShiftSettlementListTopView()
        },
        bottomBar = {
            SunbayShiftSettlementListBottomView(onClose)
        },
        content = { paddingValues ->
            if(shiftViewModel.shiftLoadState.value == LoadState.Loading){
                // Only the Loading state shows the loader. In any other state,
                // unSettledTransactions decides between the list and the empty view, while the
                // totals and rows are read from unSettledTransactions2.
                LoadingView()
            }else {
                if (shiftViewModel.unSettledTransactions.isNotEmpty()) {
                    // toList() gives the device row its own list instance taken from
                    // selectedDevices during this composition.
                    val list = shiftViewModel.selectedDevices.toList()
                    Column(
                        modifier = Modifier
                            .padding(12.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp), // 文字和金额间距
                                verticalAlignment = Alignment.CenterVertically      // 垂直居中
                            ) {
                                Text(
                                    text = "${stringResource(R.string.settlement_transaction_quantity)}:",
                                    style = AppTypography.bodyStyle()
                                        .copy(color = AppColors2.labelColor())
                                )
                                // Falls back to 0 when either the loaded value or its count is
                                // null, so the label never shows "null".
                                Text(
                                    text = (shiftViewModel.unSettledTransactions2.value?.all_transaction_count
                                        ?: 0).toString(),
                                    style = AppTypography.bodyStyle()
                                        .copy(color = AppColors2.valueColor())
                                )
                            }

                            Spacer(modifier = Modifier.width(60.dp))
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(4.dp), // 文字和金额间距
                                verticalAlignment = Alignment.CenterVertically      // 垂直居中
                            ) {
                                Text(
                                    text = "${stringResource(R.string.settlement_transaction_total_amount)}:",
                                    style = AppTypography.bodyStyle()
                                        .copy(color = AppColors2.labelColor())
                                )

                                Text(
                                    text = AmountFormatter.format(shiftViewModel.unSettledTransactions2.value?.all_transaction_amount?:0L),
                                    style = AppTypography.bodyStyle()
                                        .copy(color = AppColors2.valueColor())
                                )
                            }

                            // The weighted spacer takes all leftover width, pushing the
                            // selected-device row to the right end.
                            Spacer(modifier = Modifier.weight(1f))

                            // 右侧
                            Box(
                                modifier = Modifier.padding(horizontal = 8.dp),
                                contentAlignment = Alignment.CenterEnd,

                            ) {
                                // Remembering the lambda with the remembered openDialog as key
                                // keeps the same callback instance across recompositions, so the
                                // child does not get a new lambda each time. Calling it opens the
                                // SettlementActionsBar below.
                                SelectedDeviceListView(
                                    list,
                                    remember(openDialog) {
                                        { openDialog.value = true }
                                    },
                                    Modifier.fillMaxWidth()
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        SunbayShiftSettlementListHeaderView()
                        // The bottom content padding from Scaffold keeps the last row clear of the
                        // bottom bar.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding()),

                            ) {
                            // Rows are keyed by bill_no, so LazyColumn needs each bill_no to be
                            // unique in the list, and a duplicate key throws. The number shown is
                            // 1-based, so index 0 displays "1".
                            itemsIndexed(
                                items = shiftViewModel.unSettledTransactions2.value?.bill_trade_list
                                    ?: emptyList(),
                                key = { _, trade -> trade.bill_no }
                            ) { index, tradeInfo ->
                                SunbayShiftSettlementListItemView(
                                    number = (index + 1).toString(),
                                    tradeInfo = tradeInfo
                                )
                            }
                        }
                        if (openDialog.value) {
                            SettlementActionsBar(
                                onDismiss = remember(openDialog) {
                                    { openDialog.value = false }
                                }
                            )
                        }
                        // This dialog is composed only while shiftState is true. Confirm calls
                        // closeShiftDialog and dismiss calls selectSunbay, and both leave it to
                        // the view model to change that flag.
                        if (shiftViewModel.shiftState.value) {
                            confirmSettlementDialog(
                                onConfirm = { shiftViewModel.closeShiftDialog() },
                                onDismiss = { shiftViewModel.selectSunbay() })
                        }
                        // Shows the settled items while settleVisibleState is true. Its close
                        // callback calls hideSettleItems.
                        if(shiftViewModel.settleVisibleState.value){
                            SettleItemResultListView(
                                 shiftViewModel.settleItems,
                                { shiftViewModel.hideSettleItems() },
                            )
                        }
                    }

                } else {
                    EmptyView(text = stringResource(R.string.common_empty))
                }
            }
            if(shiftViewModel.uploadVisibleState.value){
                // This sits outside the loading and empty branches, so the upload list can appear
                // over the loader or the empty view whenever uploadVisibleState is true. It shares
                // settleItems with the result list.
                UploadSettleItemListView(
                    shiftViewModel.settleItems,
                    { shiftViewModel.displayTransactionDetails() },
                )
            }


        }

    )
}

/**
 * Draws the fixed header passed to Scaffold's topBar: a title on the left, two icon-and-label
 * entries pushed to the right by a weighted spacer, and a 1.dp divider underneath.
 */
@Composable
fun SunbayShiftSettlementListTopView() {
    // This is the same viewModel() lookup as elsewhere in this file, written with its full package
    // name, so it gets the shared ShiftViewModel.
    val settlementViewModel = androidx.lifecycle.viewmodel.compose.viewModel<ShiftViewModel>()
    Column(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {

            Text(
                text = stringResource(R.string.end_transaction_settlement),
                modifier = Modifier.padding(vertical = 14.dp),
                style = AppTypography.title().copy(color = AppColors2.textPrimary()),
            )

            Spacer(modifier = Modifier.weight(1f))

            // The two entries sit in one inner Row so they stay side by side at the right end.
            // Each entry has 12.dp horizontal padding and an 8.dp gap between icon and label.
            Row {
                Row(
                    modifier = Modifier
                        .clickableNoIndication(
                            onClick = {},
                        )
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_settlement_history),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(R.string.settlement_settlement_record),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                    )
                }

                Row(
                    modifier = Modifier
                        .clickableNoIndication(
                            onClick = {},
                        )
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_settlement_history),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(R.string.settlement_history),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                    )
                }
            }
        }

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.divider(),
        )
    }
}

// Shows "name(device_id)" when the device has a name, otherwise just the device id.
private fun formatDeviceLabel(
    item: PayDeviceListItemModel,
): String = if (item.name?.isNotEmpty().isTrue) {
    "${item.name}(${item.device_id})"
} else {
    // This branch is reached when item.name?.isNotEmpty() is not reported true by isTrue. For an
    // empty name the label is just the device_id, so "D1" stays "D1" instead of "(D1)".
    item.device_id
}
