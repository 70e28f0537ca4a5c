/*
 * Builds the shift-settlement screen with Compose, drawing a dimmed overlay with a settlement
 * panel inside it. ShiftSettlementListView is the entry point: it picks a content view from the
 * pay channel once the pay device type has loaded. The default content view puts a top bar, a
 * bottom bar and a table of unsettled transactions in a Scaffold. Every composable here fetches
 * ShiftViewModel with viewModel(), and inside one ViewModelStoreOwner that returns the same
 * instance. Flags such as the settlement-enabled state, the auto-settlement dialog flag and the
 * cash-drawer flag therefore pass between these views only through that shared view model.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.upgrade.dialog.AutoBatchSettlementSettingDialog
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.getErrorInfo
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isStripePay
import com.fensaren.data.shop.model.isSunbayPay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.module_common.ext.noRippleClickable
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.LoadingDialog
import com.fensaren.module_common.ui.view.LoadingIndicators
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import ext.orFalse
import theme.ColorDivider
import theme.ColorErrorText
import theme.ColorHeaderBackground
import theme.ColorMask
import theme.ColorSettledBackground
import theme.ColorSettledText
import theme.ColorTextPrimary
import theme.ColorTextSecondary
import theme.ColorTextValue
import theme.ColorUnsettledBackground
import theme.ColorUnsettledText
import theme.ShapeSmall
import theme.TextStyleBody
import theme.TextStyleSmall
import theme.TextStyleTitle
import app.util.AmountFormatter
import app.util.DateFormatter

/**
 * Dialog listing each terminal item from the view model as its toString() text, one 42dp row per
 * item. It has no action buttons; onConfirm is handed straight to NewCommonDialog, and the content
 * view passes a lambda that clears its showTip flag so the dialog stops being composed.
 */
@Composable
fun ALLPaxDevicesView(onConfirm: (() -> Unit)?) {
    // Resolves to the same ShiftViewModel the content view uses, so this list reads the same
    // terminal items whose count appears in the "all devices (n)" label.
    val viewModel: ShiftViewModel = viewModel()
    NewCommonDialog(
        true,
        title = stringResource(R.string.payment_all_devices),
        buttonArrangement = NewButtonArrangement.None,
        showCloseIcon = true,
        onConfirm = onConfirm,
    ) {
        LazyColumn(modifier = Modifier) {
            // The list is read during composition, so it reflects whatever the view model holds
            // each time this dialog recomposes.
            items(viewModel.getTerminalItems()) { item ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .padding(12.dp, 0.dp)
                ) {
                    Text(
                        text = item.toString(),
                        color = ColorTextPrimary,
                        style = TextStyleBody
                    )
                }
            }
        }
    }
}



/**
 * Bottom bar of the default content view, 72dp tall: a divider, then a Cancel button and, only
 * when transactions are waiting, a button that ends the batch settlement.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun ShiftSettlementListBottomView(onDismiss: (() -> Unit)? = null) {
    val settlementViewModel: ShiftViewModel = viewModel()
    Column(
        modifier = Modifier.background(Color.White).fillMaxWidth().height(72.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Divider(
            modifier = Modifier.fillMaxWidth().height(1.dp),
            color = ColorDivider
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.background(Color.White).fillMaxWidth().padding(16.dp, 0.dp),
        ) {
            // Cancel calls the caller's dismiss callback first and then sets the cash-drawer flag
            // to false, the same pair of steps a tap on the mask in ShiftSettlementListView
            // performs.
            OutlineButton(
                text = stringResource(R.string.common_cancel),
                modifier = Modifier.weight(1f),
                onClick = {
                    onDismiss?.invoke()
                    settlementViewModel.setCashDrawerOpen(false)
                }
            )
            //结束结算
            if (settlementViewModel.getUnSettledTransactions().isNotEmpty()) {
                // Hidden while the unsettled list is empty, so there is no settlement to start
                // when the table shows the empty view.
                PrimaryButton(
                    text = stringResource(R.string.end_batch_settlement),
                    modifier = Modifier.weight(1f),
                    onClick = {
                        if (settlementViewModel.getTerminalItems().isEmpty()) {
                            // With no terminal items the settlement call is skipped and only a
                            // toast is shown; endBatchSettlement runs only when at least one
                            // terminal is listed.
                            ToastUtils.showShort(R.string.pad_please_connect_the_pax)
                        } else {
                            settlementViewModel.endBatchSettlement()
                        }
                    }
                )
            }
        }
    }
}

/**
 * Default settlement panel, used when the pay channel matches none of the specific providers. It
 * loads data on entry, then shows a loading indicator, the transaction table with summary figures,
 * or an empty view.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun ShiftSettlementListContentView(
    onDismiss: (() -> Unit)? = null
) {
    // Local flag for the "all devices" dialog; the devices label sets it and the dialog's
    // onConfirm clears it. Because it is remembered at this level, it keeps its value when the
    // body switches between the loading, list and empty branches.
    var showTip by remember { mutableStateOf(false) }
    val viewModel: ShiftViewModel = viewModel()
    // Runs on first composition and again each time isSettlementEnabled() returns a different
    // value. It calls prepareSettlement before refreshSettlementList, in that order.
    LaunchedEffect(key1 = viewModel.isSettlementEnabled()) {
        viewModel.prepareSettlement()
        viewModel.refreshSettlementList()
    }
    Scaffold(
        topBar = {
            ShiftSettlementListTopView()
        },
        bottomBar = {
            ShiftSettlementListBottomView(onDismiss = onDismiss)
        },
        // consumes taps so they don't reach the dismissing overlay behind
        modifier = Modifier.width(820.dp).fillMaxHeight().background(Color.White).noRippleClickable {
        }
    ) { paddingValues ->
        if (viewModel.getShiftLoadState().value == LoadState.Loading) {
            // Only a Loading state shows the spinner; any other state falls through to the list or
            // empty view.
            LoadingIndicators()
        } else {
            // The table, summary row, device dialog and batch dialog are composed only while
            // unsettled transactions exist; otherwise the empty view replaces all of them.
            if (viewModel.getUnSettledTransactions().isNotEmpty()) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(12.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row (
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ){
                            Text(
                                text = stringResource(id = R.string.settlement_transaction_quantity) + ":",
                                style = TextStyleBody.copy(color = ColorTextSecondary)
                            )
                            // Falls back to 0 while the query state holds no value, so the count
                            // reads "0" until data arrives.
                            val totalCount =
                                viewModel.getQueryLoadState().value?.all_transaction_count ?: 0
                            Text(
                                text = totalCount.toString(),
                                style = TextStyleBody.copy(color = ColorTextValue)
                            )
                        }
                        Spacer(modifier = Modifier.width(60.dp))
                        Row (
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ){
                            Text(
                                text = stringResource(id = R.string.settlement_transaction_total_amount) + ":",
                                style = TextStyleBody.copy(color = ColorTextSecondary)
                            )
                            // Same fallback for the amount: a null query state is formatted as a
                            // 0L total.
                            val totalAmount =
                                viewModel.getQueryLoadState().value?.all_transaction_amount ?: 0L
                            Text(
                                text = AmountFormatter.formatTotal(totalAmount),
                                style = TextStyleBody.copy(color = ColorTextValue)
                            )
                        }
                        // Weighted spacer pushes the device label to the right edge after the two
                        // fixed-width summary groups.
                        Spacer(modifier = Modifier.weight(1f))

                        Row (
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ){
                            LazyRow(modifier = Modifier.fillMaxWidth()
                                .padding(8.dp, 0.dp), horizontalArrangement = Arrangement.End
                            ) {
                                item {
                                    // Label reads as the localized "all devices" text followed by
                                    // the terminal count in parentheses, for example three
                                    // terminals give "(3)". Tapping it opens ALLPaxDevicesView.
                                    Text(
                                        text = stringResource(R.string.payment_all_devices) + "(" + viewModel.getTerminalItems().size + ")",
                                        style = TextStyleSmall.copy(color = ColorTextSecondary),
                                        modifier = Modifier.clickable {
                                            showTip = true
                                        }
                                    )
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    ShiftSettlementListHeaderView()
                    // Bottom content padding comes from the Scaffold, so the last rows can scroll
                    // clear of the bottom bar.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding())
                    ) {
                        items(viewModel.getUnSettledTransactions()) { item ->
                            val index = viewModel.getUnSettledTransactions().indexOf(item)
                            // Row numbers are one-based: the row's position from indexOf plus one,
                            // so the first transaction shows 1.
                            ShiftSettlementListItemView(index + 1, item)
                        }
                    }
                    if (showTip) {
                        ALLPaxDevicesView { showTip = false }
                    }
                    // Composed whenever the transaction list is shown; what it displays is decided
                    // inside ShiftSettlementBatchDialog itself.
                    ShiftSettlementBatchDialog()
                }
            } else {
                // Shown whenever loading has finished and the unsettled list is empty.
                EmptyView(
                    viewType = stringResource(R.string.common_empty)
                )
            }
        }
    }
}

/**
 * Top bar holding the title and three tappable actions, plus the auto-settlement setting dialog.
 * The dialog is placed after the Column, so its visibility depends only on the view model flag and
 * not on the bar's layout.
 */
@Composable
fun ShiftSettlementListTopView() {
    val viewModel: ShiftViewModel = viewModel()
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.background(Color.White).fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp)
        ) {
            Text(
                text = stringResource(id = R.string.end_transaction_settlement),
                modifier = Modifier.padding(vertical = 14.dp),
                style = TextStyleTitle.copy(color = ColorTextPrimary)
            )
            Spacer(modifier = Modifier.weight(1f))

            Row {
                // Sets the shared dialog flag; the if-block after the Column reads that flag to
                // show AutoBatchSettlementSettingDialog.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .noRippleClickable {
                            // Opens the auto settlement setting dialog below.
                            viewModel.setAutoSettlementDialogShow(true)
                        }
                        .padding(12.dp, 0.dp)
                ) {
                    Image(painterResource(id = R.drawable.ic_settlement_setting), null)
                    Text(
                        text = stringResource(id = R.string.settlement_auto_settlement),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = TextStyleSmall.copy(color = ColorTextSecondary)
                    )
                }

                // Labeled as the settlement record action; its click handler is
                // OpenAutoBatchSettlementAction.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .noRippleClickable(onClick = OpenAutoBatchSettlementAction)
                        .padding(12.dp, 0.dp)
                ) {
                    Image(painterResource(id = R.drawable.ic_settlement_history), null)
                    Text(
                        text = stringResource(id = R.string.settlement_settlement_record),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = TextStyleSmall.copy(color = ColorTextSecondary)
                    )
                }

                // Labeled as settlement history; its click handler is OpenSettlementHistoryAction.
                // It reuses the history icon from the row above.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .noRippleClickable(onClick = OpenSettlementHistoryAction)
                        .padding(12.dp, 0.dp)
                ) {
                    Image(painterResource(id = R.drawable.ic_settlement_history), null)
                    Text(
                        text = stringResource(id = R.string.settlement_history),
                        modifier = Modifier.padding(vertical = 14.dp),
                        textAlign = TextAlign.Center,
                        style = TextStyleSmall.copy(color = ColorTextSecondary)
                    )
                }
            }
        }
        Divider(
            modifier = Modifier.fillMaxWidth().height(1.dp),
            color = ColorDivider
        )
    }
    // Confirming passes the dialog's result to updateAutoBatchSettlement and then clears the flag.
    // Dismissing only clears the flag, so nothing is saved.
    if (viewModel.autoSettlementDialogShow.value) {
        AutoBatchSettlementSettingDialog(onConfirm = {
            viewModel.updateAutoBatchSettlement(it)
            viewModel.setAutoSettlementDialogShow(false)
        }, onDismissRequest = { viewModel.setAutoSettlementDialogShow(false) })
    }

}

/**
 * Header row of the transaction table. The first title takes weight 0.5 and each other title takes
 * 1, the same weights as ShiftSettlementListItemView's index column and its other nine cells. The
 * columns line up only when getHeaderTitles returns ten titles in that same order.
 */
@Composable
fun ShiftSettlementListHeaderView() {
    val viewModel: ShiftViewModel = viewModel()
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(ColorHeaderBackground)
    ) {
        // Titles are read by position because the index decides the narrower first column.
        for (i in 0 until  viewModel.getHeaderTitles().size) {
            val nameString = viewModel.getHeaderTitles()[i]
            Text(
                text = nameString,
                modifier = Modifier.padding(start = 12.dp).weight(if (i == 0) 0.5f else 1f),
                color = ColorTextPrimary,
                textAlign = TextAlign.Start,
                style = TextStyleBody
            )
        }
    }
}

/**
 * One 42dp table row for a transaction. It takes a one-based row number and turns nullable model
 * fields into display text, showing "-" where a value is missing.
 */
@Composable
fun ShiftSettlementListItemView(
    index:Int,
    item: UnSettledTransactionModel,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
    ) {
        // Index cell with weight 0.5, matching the narrower first header title.
        Text(
            index.toString(),
            modifier = Modifier.padding(start = 12.dp).weight(0.5f),
            color = ColorTextPrimary,
            style = TextStyleBody
        )

        // Table column text: with both values set, table "A3" and pick-up code "12" give
        // "A3(#12)"; with no table they give "#12"; with neither, the empty text is shown as "-".
        val tableNumber = item.table_num
        var tableNumberText = ""
        val builder = StringBuilder()
        // A blank table number counts as missing here, the same as null.
        if (tableNumber.isNullOrBlank()) {
            //自取显示自取单号
            val pickUpCodeNumber = item.pick_up_code
            if (pickUpCodeNumber.isNullOrBlank().not()) {
                builder.append("#").append(item.pick_up_code)
                tableNumberText = builder.toString()
            } else {
                tableNumberText = ""
            }
        } else {
            //桌号
            builder.append(item.table_num)
            // The pick-up code is appended in parentheses only when it is not blank; otherwise the
            // table number stands alone.
            val pickUpCodeNumber = item.pick_up_code
            if (pickUpCodeNumber.isNullOrBlank().not()) {
                builder.append("(#").append(item.pick_up_code).append(")")
            }
            tableNumberText = builder.toString()
        }
        Text(
            text = tableNumberText.ifEmpty { "-" },
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ColorTextPrimary,
            style = TextStyleBody
        )

        // A null auth code is shown as "-"; an empty one is shown as an empty cell.
        Text(
            text = item.auth_code?:"-",
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ColorTextPrimary,
            style = TextStyleBody
        )
        // A null or empty external channel gives "-"; otherwise the channel is followed by the
        // payment number in parentheses, for example channel "X" and payment number "9" give
        // "X(9)".
        val externalChannel = item.external_channel
        var ext_channel = "-"
        if (externalChannel.isNullOrEmpty()) {
            ext_channel = "-"
        } else {
            ext_channel =  item.external_channel+"("+item.payment_no+")"
        }
        Text(
            text =  ext_channel,
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ColorTextPrimary,
            style = TextStyleBody
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(start = 12.dp).weight(1f)
        ) {
            // A non-null status takes priority and is drawn by TransactionStatusTag. Only when the
            // status is null does the cell fall back to the settled or unsettled badge built from
            // is_settled.
            if (item.status != null) {
                TransactionStatusTag(item.status!!)
            } else {
                //是否已结算
                Box(modifier = Modifier
                    .clip(ShapeSmall)
                    .height(24.dp)
                    .background(if (item.is_settled.orFalse()) ColorSettledBackground else ColorUnsettledBackground)) {
                    Text(
                        text = stringResource(id = if (item.is_settled.orFalse()) R.string.end_settlement else R.string.end_unsettlement),
                        modifier = Modifier.padding(horizontal = 8.dp).align(Alignment.Center),
                        style = TextStyleSmall.copy(color = if (item.is_settled.orFalse()) ColorSettledText else ColorUnsettledText)
                    )
                }

            }
        }
        // A missing amount is formatted as 0L rather than left blank.
        Text(
            text = AmountFormatter.formatAmount(item.amount ?: 0L),
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ColorTextPrimary,
            style = TextStyleBody
        )
        // The device id is added on a second line only when it has at least one character. For
        // example, name "Counter" with id "D1" gives "Counter" then "(D1)", while a null name with
        // no id gives an empty cell.
        Text(
            text =  (item.device_name ?: "") + if ((item.device_id?.count()?.let { it > 0 }).orFalse()) "\n(${item.device_id!!})" else "",
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ColorTextPrimary,
            style = TextStyleBody
        )
        // "-" only when the tips object is null. A tips object with a null amount is formatted as
        // 0L.
        var tipsText = ""
        if (item.tips != null) {
            tipsText = AmountFormatter.formatAmount(item.tips?.amount ?: 0L)
        } else {
            tipsText = "-"
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(start = 12.dp).weight(1f)
        ) {
            Text(text = tipsText, color = ColorTextPrimary, style = TextStyleBody)
        }

        // A null checkout time is passed to the formatter as 0L with the pattern yyyy-MM-dd HH:mm.
        Text(
            text = DateFormatter.format(item.checkout_time ?: 0L, "yyyy-MM-dd HH:mm"),
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ColorTextPrimary,
            style = TextStyleBody
        )

        val capture_status = item.capture_status
        // The cell joins capture status and error text with "/", using "-" for either part that is
        // missing. For example, status "failed" with no error gives "capture failed/-", and both
        // missing gives "-/-".
        val errorInfo = getErrorInfo(item)
        Text(
            text = (if (capture_status.isNullOrBlank()) "-" else ("capture " + item.capture_status)) + "/" + (errorInfo.ifEmpty { "-" }),
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            color = ColorErrorText,
            style = TextStyleBody
        )

    }

}

/**
 * Entry point: a full-width mask that shows a settlement panel while settlement is enabled. It
 * calls onDismiss when settlement becomes disabled.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun ShiftSettlementListView(
    onDismiss: (() -> Unit)? = null
) {
    val settlementViewModel: ShiftViewModel = viewModel()
    // Keyed on the enabled flag, so the check runs on first composition and on each change.
    // Settlement turning off invokes the dismiss callback once per change.
    LaunchedEffect(key1 = settlementViewModel.isSettlementEnabled()) {
        if (!settlementViewModel.isSettlementEnabled()) {
            onDismiss?.invoke()
        }
    }
    // While settlement is disabled nothing is drawn, not even the mask, so the dismissal above
    // takes effect without an empty overlay.
    if (settlementViewModel.isSettlementEnabled()) {
        Box(
            contentAlignment = Alignment.TopEnd,
            modifier = Modifier
                .fillMaxWidth()
                .background(ColorMask).noRippleClickable {
                    // Mask taps close the panel and set the cash-drawer flag to false only when
                    // isShiftOpen() is false. While it is true, taps on the mask are ignored and
                    // the loading dialog below stays up.
                    if (!settlementViewModel.isShiftOpen()) {
                        onDismiss?.invoke()
                        settlementViewModel.setCashDrawerOpen(false)
                    }
                }
        ) {
            // Until the pay device type reaches Completed, only a loading dialog is shown; the
            // provider-specific content is chosen after that.
            when (settlementViewModel.getPayDeviceType().value) {
                LoadState.Completed -> {
                    // Checks run in this order and the first match wins, so a channel value that
                    // satisfies more than one check gets the earliest one. Any other channel uses
                    // ShiftSettlementListContentView.
                    when {
                        isDeJaVooPay(settlementViewModel.getPayChannels().value) -> {
                            DeJaVooShiftSettlementListContentView(onDismiss)
                        }
                        isWyndMePay(settlementViewModel.getPayChannels().value) -> {
                            WyndMeShiftSettlementListContentView(onDismiss = onDismiss)
                        }

                        isStripePay(settlementViewModel.getPayChannels().value) -> {
                            StripeShiftSettlementListContentView(onDismiss = onDismiss)
                        }

                        isSunbayPay(settlementViewModel.getPayChannels().value) -> {
                            SunbayShiftSettlementListContentView(onDismiss = onDismiss)
                        }

                        else -> {
                            ShiftSettlementListContentView(onDismiss)
                        }
                    }
                }

                else -> {
                    LoadingDialog(stringResource(R.string.common_loading))
                }
            }

            // Drawn after the content so it sits on top of it whenever isShiftOpen() is true,
            // together with the mask taps being ignored above.
            if (settlementViewModel.isShiftOpen()) {
                LoadingDialog(stringResource(R.string.common_loading))
            }

        }
    }

}
