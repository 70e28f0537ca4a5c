/*
 * Renders an end-of-shift batch settlement panel in Jetpack Compose. It shows the count and total
 * of unsettled transactions, a table of them, a device picker popup, and dialogs to confirm the
 * batch and report its result. Most composables here get their ShiftViewModel through viewModel(),
 * which is one instance per ViewModelStoreOwner, and they share state through it rather than
 * through parameters. For example, the bottom bar's button sets getShiftState() to true, the
 * content view reads that flag to show the confirm dialog, and both dialog callbacks reset it.
 * settlementListView gates everything on isSettlementEnabled(), and settlementListContentView
 * queries the list and switches between loading, empty and table layouts.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import extensions.orFalse
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.util.AmountFormatter
import app.util.DateFormatter

/**
 * A 72dp bottom bar with a divider above a row of equal-weight buttons. Cancel is always present.
 * The settlement button only appears while the view model holds unsettled transactions. It does
 * not settle anything itself; it only raises the shift state flag that settlementListContentView
 * watches to open the confirmation dialog.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun settlementListBottomView(onClose: (() -> Unit)? = null) {
    val viewModel: ShiftViewModel = viewModel()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier
            .background(color = Color.White)
            .fillMaxWidth()
            .height(72.dp)
    ) {
        Divider(
            modifier = Modifier.fillMaxWidth().height(1.dp),
            color = AppColors2.divider
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .background(color = Color.White)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        ) {
            OutlineButton(
                text = stringResource(R.string.common_cancel),
                modifier = Modifier
                    .weight(1f)
            ) {
                // The caller's onClose runs before the cash drawer flag is cleared, so the panel
                // is dismissed even though the view model is updated afterwards.
                onClose?.invoke()
                viewModel.setCashDrawerOpen(isOpen = false)
            }
            // When the list is empty the content area shows EmptyView, and this check leaves
            // Cancel as the only action.
            if (viewModel.getUnSettledTransactions().isNotEmpty()) {
                PrimaryButton(
                    text = stringResource(R.string.end_batch_settlement),
                    modifier = Modifier.weight(1f)
                ) {
                    // The check covers the whole list, so a single matching transaction blocks the
                    // batch: the user sees a toast and the shift state flag stays false.
                    if (hasUnSupportAuthTransaction(viewModel.getUnSettledTransactions())) {
                        ToastUtils.showShort(R.string.need_old_version_batch)
                    } else {
                        // This flag is set true only here; both callbacks of
                        // settlementConfirmDialog set it back to false.
                        viewModel.getShiftState().value = true
                    }
                }
            }
        }
    }
}

/**
 * An overlay wrapper that composes the panel only while settlement is enabled, and tells the
 * caller when it stops being enabled.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun settlementListView(onClose: (() -> Unit)? = null) {
    val viewModel: ShiftViewModel = viewModel()
    // Keyed on isSettlementEnabled() (the list's visibility, as in ShiftSettlementListView), this
    // runs on entering composition and again on every change. onClose therefore fires once when
    // the flag turns false, and also immediately if it is already false when first shown.
    LaunchedEffect(viewModel.isSettlementEnabled()) {
        if (!viewModel.isSettlementEnabled()) {
            onClose?.invoke()
        }
    }
    // While the flag is false nothing is composed, so the content view and its remembered popup
    // state leave composition.
    if (viewModel.isSettlementEnabled()) {
        Box(
            contentAlignment = Alignment.TopEnd,
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors2.overlay)
                .clickableNoIndication {
                    // Taps on the dimmed overlay close the panel only while isShiftOpen is false;
                    // with a shift open the tap is ignored. Taps inside the panel do not reach
                    // this handler because the Scaffold's own empty click modifier consumes them.
                    if (!viewModel.isShiftOpen) {
                        onClose?.invoke()
                        viewModel.setCashDrawerOpen(isOpen = false)
                    }
                }
        ) {
            // The Box aligns content TopEnd, so the fixed-width panel sits against the right edge
            // of the overlay.
            settlementListContentView(onClose)
        }
    }
}

/**
 * The panel body is a 950dp-wide Scaffold. It has the title bar on top, the cancel/settle bar at
 * the bottom, and a content area that depends on the view model's load state and unsettled list.
 * The devices popup's visibility is local state, and it is handed to ShiftRowBuilder so the row
 * items and the popup read the same MutableState.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun settlementListContentView(onClose: (() -> Unit)? = null) {
    // Because this is remembered local state, it resets to false whenever the panel leaves
    // composition, so the popup never reappears by itself on reopening.
    val showDevicesWidget = remember { mutableStateOf(false) }
    val viewModel: ShiftViewModel = viewModel()
    // A LaunchedEffect runs on entering composition and again whenever its key changes. The list
    // is therefore queried each time the panel is shown, not only once.
    LaunchedEffect(viewModel.isSettlementEnabled) {
        viewModel.queryUnSettledTransactionList()
    }
    // The empty clickableNoIndication swallows taps inside the panel so the overlay's close
    // handler in settlementListView does not fire for them.
    Scaffold(
        modifier = Modifier
            .width(950.dp)
            .fillMaxHeight()
            .background(color = Color.White)
            .clickableNoIndication { },
        bottomBar = {
            settlementListBottomView(onClose)
        },
        topBar = {
            WalLeeShiftListTopView()
        },
        content = { padding ->
            if (viewModel.getShiftLoadState().value == LoadState.Loading) {
                // Only the Loading state shows the spinner; any other state falls through to
                // either the table or EmptyView, decided by whether the list is empty.
                LoadingView()
            } else {
                if (viewModel.getUnSettledTransactions().isNotEmpty()) {
                    // The Box stacks the table and the optional popup and dialogs; the overlays
                    // are declared after the Column so they draw above it.
                    Box {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier.padding(12.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        text = stringResource(R.string.settlement_transaction_quantity) + ":",
                                        style = AppTypography.bodyMedium().copy(color = AppColors2.textHeader),
                                    )
                                    // The count comes from the unSettledTransactions2 summary
                                    // rather than the list size, and shows 0 when the summary or
                                    // its count is null.
                                    Text(
                                        text = (viewModel.unSettledTransactions2.value?.all_transaction_count
                                            ?: 0).toString(),
                                        style = AppTypography.bodyMedium().copy(color = AppColors2.accent),
                                    )
                                }
                                Spacer(modifier = Modifier.width(60.dp))
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        text = stringResource(R.string.settlement_transaction_total_amount) + ":",
                                        style = AppTypography.bodyMedium().copy(color = AppColors2.textHeader),
                                    )
                                    // A null summary or amount shows as a formatted zero.
                                    val total = viewModel.unSettledTransactions2.value?.all_transaction_amount ?: 0L

                                    Text(
                                        text = AmountFormatter.formatAmount(total),
                                        style = AppTypography.bodyMedium().copy(color = AppColors2.accent)
                                    )
                                }
                                // The weighted spacer takes the free width, pushing the device row
                                // items to the end of the line.
                                Spacer(modifier = Modifier.weight(1f))
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    LazyRow(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 8.dp),
                                        horizontalArrangement = Arrangement.End
                                    ) {
                                        // ShiftRowBuilder adds its items into this LazyRow's scope
                                        // and receives the same showDevicesWidget state that is
                                        // checked below to show devicesWidget.
                                        ShiftRowBuilder(
                                            viewModel,
                                            showDevicesWidget
                                        ).addRowItems(this)
                                    }
                                }
                            }
                            Spacer(modifier = Modifier.height(12.dp))
                            // The header is outside the LazyColumn, so it stays fixed while the
                            // rows scroll.
                            settlementListHeaderView()
                            // The bottom content padding comes from the Scaffold, so the last rows
                            // can scroll clear of the 72dp bottom bar.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(bottom = padding.calculateBottomPadding())
                            ) {
                                // ShiftListColumnBuilder fills the LazyColumn's scope with the
                                // rows.
                                ShiftListColumnBuilder(viewModel).addColumnItems(this)
                            }
                        }
                        if (showDevicesWidget.value) {
                            devicesWidget(onDismissRequest = {
                                showDevicesWidget.value = false
                            })
                        }
                        if (viewModel.getShiftState().value) {
                            // Close and confirm here do the same thing, clearing the shift state
                            // flag; any further action on confirm must happen inside
                            // settlementConfirmDialog.
                            settlementConfirmDialog(
                                onClose = {
                                    viewModel.getShiftState().value = false
                                },
                                onConfirm = { viewModel.getShiftState().value = false }
                            )
                        }
                        if (viewModel.getSettleVisibleState().value) {
                            // The dialog gets the current getSettleItems() list; dismissing clears
                            // the settle visible flag, which removes the dialog from composition.
                            settlementResultDialog(viewModel.getSettleItems()) { viewModel.getSettleVisibleState().value = false }
                        }
                    }
                } else {
                    EmptyView(text = stringResource(R.string.common_empty))
                }
            }
        }
    )
}

/**
 * Shows the settlement outcome in a dialog that cannot be dismissed by back press or outside tap,
 * so onDismiss only runs from inside ResultDialogContent. isBatchSettlePos is true for more than
 * one item: two items give true, while one or zero give false. With usePlatformDefaultWidth false,
 * the dialog takes its width from the content instead of the platform default.
 */
@Composable
fun settlementResultDialog(items: List<SettleItem>, onDismiss: () -> Unit) {
    val isBatchSettlePos = items.size > 1
    CommonDialog(
        showDialog = true, properties = DialogProperties(usePlatformDefaultWidth = false),
        onDismissRequest = onDismiss,
        cancelable = false
    ) {
        // The rounded Surface gives the dialog content its 12dp corners and surface colour.
        Surface(shape = RoundedCornerShape(12.dp),
            color = AppColors.surface,
            content = {
                ResultDialogContent(isBatchSettlePos, items, onDismiss)
            })
    }
}

/**
 * Draws a white header with the settlement title on the left and two icon-plus-label entries on
 * the right, followed by a full-width divider. Both entries use the same history drawable and
 * differ only in their label string.
 */
@Composable
fun settlementListTopView() {
    val viewModel: ShiftViewModel = viewModel()
    val currentActivity = LocalContext.current as Activity
    val count = remember { mutableStateOf(0) }
    val currentTime = remember { mutableStateOf(System.currentTimeMillis()) }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .background(color = Color.White)
            .fillMaxWidth()
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp)
        ) {
            Text(
                text = stringResource(R.string.end_transaction_settlement),
                style = AppTypography.titleLarge().copy(color = AppColors2.textBody),
                modifier = Modifier
                    .padding(vertical = 14.dp)
            )
            // The weighted spacer pushes the two entries to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            Row {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .clickableNoIndication(onClick = {

                        })
                        .padding(horizontal = 12.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_settlement_history),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(R.string.settlement_settlement_record),
                        style = AppTypography.titleSmall()
                            .copy(color = AppColors2.textHeader),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(vertical = 14.dp)
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .clickableNoIndication(onClick = {

                        })
                        .padding(horizontal = 12.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_settlement_history),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(R.string.settlement_history),
                        style = AppTypography.titleSmall()
                            .copy(color = AppColors2.textHeader),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(vertical = 14.dp)
                    )
                }
            }
        }
        Divider(
            modifier = Modifier.fillMaxWidth().height(1.dp),
            color = AppColors2.divider
        )
    }
}

/**
 * Builds the table header from getPinnedKeys(), one cell per key. The first cell has weight 0.5
 * and the others 1, matching settlementListItemView, where the index cell is 0.5 and its five
 * other cells are 1. Header and rows line up when there are six keys in the same order. With six
 * keys the total weight is 5.5, so the first column gets 0.5/5.5 of the width after padding.
 */
@Composable
fun settlementListHeaderView() {
    val viewModel: ShiftViewModel = viewModel()
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(color = AppColors2.headerBackground)
    ) {
        viewModel.getPinnedKeys().forEachIndexed { i, it ->
            Text(
                text = it,
                color = AppColors2.textBody,
                textAlign = TextAlign.Start,
                style = AppTypography.bodyMedium(),
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(if (i == 0) 0.5f else 1f)
            )
        }
    }
}

/**
 * One 42dp table row with six cells: index, table or pickup code, status tag, amount, device and
 * checkout time. The caller passes the number to show, so whether it starts at 0 or 1 is decided
 * there. isCurrentDevice replaces the device name with a fixed label.
 */
@Composable
fun settlementListItemView(
    i: Int,
    item: UnSettledTransactionModel,
    isCurrentDevice: Boolean
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
    ) {
        // Table "A3" with pickup "12" gives "A3(#12)". A blank table with pickup "12" gives "#12".
        // Table "A3" with no pickup gives "A3". Both blank gives an empty string, which the cell
        // shows as "-".
        val tableString = buildString {

            if (item.table_num.isNullOrBlank()) {
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("#")
                    append(item.pick_up_code)
                }
            } else {
                append(item.table_num)
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("(#")
                    append(item.pick_up_code)
                    append(")")
                }
            }
        }
        Text(
            text = i.toString(),
            color = AppColors2.textBody,
            style = AppTypography.bodyMedium(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(0.5f)
        )
        Text(
            text = if (tableString.isEmpty()) "-" else tableString,
            color = AppColors2.textBody,
            style = AppTypography.bodyMedium(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f)
        )
        Row(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A non-null status is rendered by settlementStatusTag and is_settled is ignored. Only
            // when status is null does the pill use is_settled, with null treated as false, that
            // is unsettled.
            item.status?.let {
                settlementStatusTag(it)
            } ?: kotlin.run {
                val isSettled = item.is_settled.orFalse()
                Box(
                    modifier = Modifier
                        .clip(AppShapes.pill)
                        .height(24.dp)
                        .background(
                            if (isSettled) AppColors2.settledBackground else AppColors2.unsettledBackground
                        )
                ) {
                    Text(
                        text = stringResource(
                            if (isSettled) R.string.end_settlement else R.string.end_unsettlement
                        ),
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .align(Alignment.Center),
                        style = AppTypography.titleSmall()
                            .copy(color = if (isSettled) AppColors2.settledText else AppColors2.unsettledText)
                    )
                }
            }
        }
        // A null amount is formatted as 0.
        Text(
            text = AmountFormatter.formatMoney(item.amount ?: 0L),
            color = AppColors2.textBody,
            style = AppTypography.bodyMedium(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f)
        )
        // For another device, name "POS1" and id "X9" give "POS1" and "(X9)" on a second line. A
        // null or empty id shows only the name, and a null name leaves just the id line.
        Text(
            text = if (isCurrentDevice) {
                // The current-device label is read from the module_data resources, not this
                // module's R.
                StringUtils.getString(com.fensaren.module_data.R.string.settlement_current_device)
            } else {
                (item.device_name ?: "") + (item.device_id.takeIf { it.orEmpty().isNotEmpty() }
                    ?.let { "\n($it)" } ?: "")
            },
            color = AppColors2.textBody,
            style = AppTypography.bodyMedium(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
        )
        // A null checkout time is passed as 0L. The pattern follows the device's 12/24-hour
        // setting, for example "hh:mm a" with an AM/PM marker versus "HH:mm".
        Text(
            text = DateFormatter.formatTime(
                item.checkout_time ?: 0L, if (DateFormatter.is12HourFormat()) {
                    "yyyy-MM-dd hh:mm a"
                } else {
                    "yyyy-MM-dd HH:mm"
                }
            ),
            color = AppColors2.textBody,
            style = AppTypography.bodyMedium(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f)
        )
    }
}

/**
 * A card for one SettleItem in the result dialog. It counts as a success only when settleStatus
 * equals "success" exactly; any other value, including null, takes the failure branch with the
 * fail icon and an error line. The title is "name(tpn)" when name is non-empty, otherwise tpn or
 * an empty string.
 */
@Composable
fun settlementItemCard(item: SettleItem) {
    val isSuccess = item.settleStatus == "success"
    val icon = painterResource(id = if (isSuccess) R.drawable.ic_suc_svg else R.drawable.ic_fail_svg)

    Card(
        shape = RoundedCornerShape(8.dp), modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        backgroundColor = AppColors.cardBackground
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(12.dp)
        ) {
            Image(painter = icon, "")
            Spacer(modifier = Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = if (item.name?.isNotEmpty().orFalse()) {
                        item.name + "(" + item.tpn + ")"
                    } else {
                        item.tpn ?: ""
                    },
                    style = AppTypography.bodyLarge()
                        .copy(color = AppColors.textSecondary)
                )
                if (isSuccess) {
                    // Null settleCount and settleAmount show as 0; the amount is widened to Long
                    // before formatting.
                    Text(
                        text = "${stringResource(R.string.payment_transactions)}: ${item.settleCount ?: 0}   ${
                            stringResource(
                                R.string.payment_amount
                            )
                        }: ${AmountFormatter.formatAmount((item.settleAmount ?: 0).toLong())}",
                        style = AppTypography.bodySmall()
                            .copy(color = AppColors.textSecondary)
                    )
                } else {
                    // The item's own errMessage takes precedence; the generic failure string is
                    // used only when it is null.
                    Text(
                        text = item.errMessage
                            ?: stringResource(R.string.payment_settlement_fail),
                        style = AppTypography.bodySmall().copy(color = AppColors.failureColor)
                    )
                }
            }
        }
    }
}

/**
 * A single line of 14sp text that wraps its width and is cut with an ellipsis when it overflows.
 */
@Composable
fun statusItem(text: String, is_success: Boolean) {
    Row(
        modifier = Modifier
            .wrapContentWidth()
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(text = text, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * One selectable device line in the devices popup. The whole row is the toggle target with the
 * Checkbox role. The Checkbox has no onCheckedChange, so it only displays the state and each tap
 * is handled once by the row. A toggle updates the passed state and the view model's pay device
 * item at the same index, then recomputes the checked total.
 */
@Composable
fun deviceRow(
    deviceName: String,
    isConnected: Boolean,
    transactions: String,
    amount: String,
    index: Int,
    isChecked: MutableState<Boolean>,
    viewModel: ShiftViewModel = viewModel()
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .toggleable(
                value = isChecked.value,
                role = Role.Checkbox,
                onValueChange = {
                    isChecked.value = it
                    viewModel.getPayDeviceItems().getOrNull(index)?.isCheck?.value = it
                    viewModel.updateCheckedPayDeviceTotal()
                }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Column weights are 1.5 for the checkbox and name, then 1 each for connection status,
        // transaction count and amount.
        Row(
            modifier = Modifier.weight(1.5f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp)
            ) {
                Checkbox(
                    checked = isChecked.value,
                    onCheckedChange = null,
                    colors = CheckboxDefaults.colors(
                        checkedColor = AppColors2.checkboxChecked,
                        uncheckedColor = AppColors.checkboxUnchecked
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                )
            }
            Text(
                text = deviceName,
                style = AppTypography.bodyLarge()
                    .copy(color = AppColors.textPrimary),
                modifier = Modifier.padding(start = 10.dp)
            )
        }
        Box(
            modifier = Modifier.weight(1f)
        ) {
            // The badge is green-backed when connected and failure-coloured when not, with white
            // text in both cases.
            Text(
                text = if (isConnected) stringResource(R.string.payment_connected) else stringResource(
                    R.string.payment_disconnected
                ),
                modifier = Modifier
                    .background(
                        color = if (isConnected) AppColors.successColor else AppColors.failureColor,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                style = AppTypography.bodyLargeWhite().copy(color = Color.White)
            )
        }
        Text(
            text = transactions,
            style = AppTypography.bodyLarge()
                .copy(color = AppColors.textPrimary),
            modifier = Modifier.weight(1f)
        )
        Text(
            text = amount,
            style = AppTypography.bodyLarge()
                .copy(color = AppColors.textPrimary),
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * A centred 520dp popup listing getSelectedDevices() with a checkbox row each. A tap outside the
 * card or on the close button calls onDismissRequest. The card's own empty click handler keeps
 * taps inside it from reaching the outer dismiss handler.
 */
@Composable
fun devicesWidget(onDismissRequest: () -> Unit) {
    val viewModel: ShiftViewModel = viewModel()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickableNoIndication { onDismissRequest() },
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .width(520.dp)
                .clickableNoIndication {  }
                .background(AppColors.surface, shape = RoundedCornerShape(12.dp))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.topBarBackground,
                        shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    )
            ) {
                Text(
                    text = stringResource(R.string.payment_all_devices),
                    modifier = Modifier.align(Alignment.Center),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
                // The close button uses the same dismiss callback as tapping outside the card.
                IconButton(
                    onDismissRequest,
                    modifier = Modifier.align(Alignment.CenterEnd)
                ) { WalLeeCloseIcon() }
            }
            Spacer(modifier = Modifier.height(8.dp))
            LazyColumn(modifier = Modifier.padding(16.dp)) {
                val itemList = viewModel.getSelectedDevices()
                // index comes from indexOf, so it is 0-based; the label adds 1, so the third
                // device reads "3" followed by a tab and its name.
                items(itemList) { item ->
                    val index = itemList.indexOf(item)
                    // The count prefers shiftInfo, then settlementShiftTotalInfo, then 0. remember
                    // keeps each item's own isCheck state, so the row toggles that state directly.
                    deviceRow(
                        deviceName = "${index + 1}\t${item.payDeviceModel.deviceName}",
                        isConnected = item.payDeviceModel.isConnected,
                        transactions = (
                                item.shiftInfo?.transaction_count
                                    ?: item.settlementShiftTotalInfo?.transaction_count
                                    ?: 0
                                ).toString(),
                        amount = (item.shiftInfo?.all_transaction_amount?.let {
                            // A shiftInfo amount is formatted with formatAmount; the fallback
                            // summary amount below uses formatMoney, and "0.0" is shown when
                            // neither is present.
                            AmountFormatter.formatAmount(it)
                        }
                            ?: item.settlementShiftTotalInfo?.all_transaction_amount?.let {
                                AmountFormatter.formatMoney(it)
                            }) ?: 0.0.toString(),
                        index = index,
                        isChecked = remember { item.isCheck }
                    )
                }
            }
        }
    }
}
