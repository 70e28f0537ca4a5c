/*
 * Renders the shift-closing dialog that settles third-party payment terminals in batch, in one of
 * two modes chosen by whether any terminal already carries a batch result.
 * ShiftSettlementBatchDialog reads terminals, visibility (uploadState) and totals from
 * ShiftViewModel, filters terminals with canBatch, and hands them to PaxDeviceListView, which
 * draws one PaxDeviceListRow per terminal. In selection mode each row toggles its terminal's
 * isCheck state and reports it to the view model, and SettleNowBottomView starts settlement. In
 * result mode the checkboxes and button disappear and a result column shows success or failure per
 * terminal. The dialog, each row and the button bar all obtain the same view model through
 * viewModel(), so checks made in rows are what the header checkbox and settle button see.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.canBatch
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.buttonColor
import theme.buttonShape
import theme.captionTextStyle
import theme.errorTextColor
import theme.headerBackgroundColor
import theme.headerTextStyle
import theme.rowTextColor
import theme.rowTextStyle
import theme.selectedColor
import theme.titleTextStyle
import theme.unselectedColor
import app.util.AmountFormatter
import app.ui.button.CommonButton

/**
 * Single row in the Pax device list dialog.
 */
@Composable
private fun PaxDeviceListRow(
    terminalId: String,
    title: String,
    transactionCount: String,
    amount: String,
    hasResult: Boolean,
    batchResult: Boolean? = null,
    errorResult: String? = null,
    index: Int,
    checked: MutableState<Boolean>
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every row works
    // with the same ShiftViewModel as the dialog around it.
    val viewModel: ShiftViewModel = viewModel()

    // The whole row is the toggle target, not just the checkbox. The local state is written first
    // so the checkbox redraws, then the view model records this terminal's new state, and only
    // after that is the checked total recomputed, so the total includes this change.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .toggleable(
                value = checked.value,
                role = Role.Checkbox,
                onValueChange = {
                    checked.value = it
                    viewModel.setDeviceChecked(terminalId, checked.value)
                    viewModel.updateThirdPartyCheckedTotal()
                }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 250dp device column. The header uses the same width and the same 16dp inner
        // padding, and the list's 20dp content padding matches the header's 20dp outer padding, so
        // the columns line up.
        Row(
            modifier = Modifier.width(250.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (!hasResult) {
                // The 24dp box matches the header's 24dp select-all checkbox, so device titles
                // start at the same offset as the header label.
                Box(modifier = Modifier.width(24.dp).height(24.dp)) {
                    // onCheckedChange is null, which leaves the checkbox for display only. Clicks
                    // reach the row's toggleable instead, so a tap is handled once.
                    Checkbox(
                        checked = checked.value,
                        onCheckedChange = null,
                        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                        colors = CheckboxDefaults.colors(
                            checkedColor = selectedColor(),
                            uncheckedColor = unselectedColor()
                        )
                    )
                }
            }
            Text(
                text = title,
                style = rowTextStyle().copy(color = rowTextColor())
            )
        }

        // Count and amount split the width left after the device column equally. When the result
        // column is present, that width is shared three ways instead of two.
        Text(
            text = transactionCount,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            style = rowTextStyle().copy(color = rowTextColor())
        )

        Text(
            text = amount,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            style = rowTextStyle().copy(color = rowTextColor())
        )

        // This column exists only in result mode, matching the result title in the header row.
        if (hasResult) {
            // A null batchResult while other terminals have results means this terminal has no
            // outcome, so a centred dash fills the column.
            if (batchResult != null) {
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // true picks the success icon, false the failure icon.
                    val icon = if (batchResult) painterResource(R.drawable.ic_suc_svg) else painterResource(R.drawable.ic_fail_svg)
                    Image(
                        painter = icon,
                        contentDescription = ""
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // Only failures get text: the error message if one is set, otherwise the
                    // generic settlement-failure string, cut to two lines with an ellipsis.
                    if (!batchResult) {
                        Text(
                            text = errorResult ?: stringResource(R.string.payment_settlement_fail),
                            modifier = Modifier.weight(1f),
                            style = captionTextStyle().copy(color = errorTextColor()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            } else {
                Text(
                    text = "-",
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = rowTextStyle().copy(color = rowTextColor())
                )
            }
        }
    }
}

/**
 * Terminal table capped at 400dp high; longer lists scroll inside the LazyColumn.
 */
@Composable
private fun PaxDeviceListView(
    hasResult: Boolean,
    list: List<com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel>
) {
    LazyColumn(
        modifier = Modifier.heightIn(max = 400.dp),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 15.dp)
    ) {
        itemsIndexed(list) { index, model ->
            val terminalId = model.terminal_id
            val payModel = model.payModel
            // The title puts the terminal name on one line and the id and IP, separated by five
            // spaces, on the next. A missing payModel gives an empty count and an amount formatted
            // from 0L. batchResult and errorResult are read here, so a change in either recomposes
            // the row.
            PaxDeviceListRow(
                terminalId = terminalId,
                title = "${model.terminal_name}\n$terminalId     ${model.ip}",
                transactionCount = payModel?.transactionCount ?: "",
                amount = AmountFormatter.format(
                    payModel?.transactionAmount ?: 0L
                ),
                hasResult = hasResult,
                batchResult = model.batchResult.value,
                errorResult = model.errorResult.value,
                index = index,
                checked = model.isCheck
            )
        }
    }
}

/**
 * 底部结算按钮栏。
 */
@Composable
private fun SettleNowBottomView(
    onClick: () -> Unit
) {
    val viewModel: ShiftViewModel = viewModel()
    val list = viewModel.thirdPartyTerminals
    // Scans every terminal in thirdPartyTerminals, including any that canBatch keeps out of the
    // shown list, to set the button's selected state. Reading isCheck.value here makes the bar
    // recompose when a box changes.
    val hasChecked = list.any { it.isCheck.value }
    Row(
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth()
            .height(80.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End)
    ) {
        CommonButton(
            nonBorder = buttonColor(),
            modifier = Modifier
                .height(40.dp)
                .clip(buttonShape()),
            contentModifier = Modifier
                .padding(horizontal = 12.dp),
            text = stringResource(R.string.payment_settle),
            style = titleTextStyle().copy(color = Color.White),
            selected = hasChecked,
            contentPadding = PaddingValues(horizontal = 8.dp),
            onClick = onClick
        )
    }
}

/**
 * 关班第三方支付结算，按终端列表展示结算结果
 */
@Composable
fun ShiftSettlementBatchDialog() {
    val viewModel: ShiftViewModel = viewModel()
    // The cast requires an Activity as LocalContext and throws otherwise. The activity is later
    // handed to the settlement call.
    val activity = LocalContext.current as Activity
    // Only terminals that pass canBatch are shown and counted by the select-all box.
    val list: List<ThirdPartyTerminalItemModel> =
        viewModel.thirdPartyTerminals.filter { canBatch(it) }
    // Select-all shows as checked only when at least one terminal is listed and all of them are
    // checked, so an empty list leaves it unchecked. Example: with three listed and two checked it
    // is false, and tapping it passes true to setAllTerminalsChecked.
    val checkedTotals = list.isNotEmpty() && list.all { it.isCheck.value }
    // The whole dialog switches to result mode as soon as any terminal, listed or not, has a
    // non-null batchResult.
    val hasResult = viewModel.thirdPartyTerminals.isNotEmpty() && viewModel.thirdPartyTerminals.any { it.batchResult.value != null }

    // uploadState drives visibility. The built-in buttons are turned off (zero text resources,
    // arrangement None) because bottomContent supplies its own button, and back press and outside
    // taps do not dismiss. On dismiss the dialog is hidden, and the view model data is refreshed
    // only once results exist.
    NewCommonDialog(
        show = viewModel.uploadState.value,
        title = stringResource(R.string.end_batch_settlement),
        showClose = true,
        confirmTextRes = 0,
        cancelTextRes = 0,
        buttonArrangement = NewButtonArrangement.None,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        fixedWidth = true,
        onDismissRequest = {
            viewModel.uploadState.value = false
            if (hasResult) viewModel.refreshData()
        },
        width = 728.dp,
        sizedContent = {
            if (!hasResult) {
                // Selection mode only: a prompt beside a total formatted from viewModel.duration.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.payment_select_devices),
                        style = titleTextStyle().copy(color = Color.White)
                    )

                    Text(
                        text = stringResource(R.string.common_total) + ": " + AmountFormatter.format(viewModel.duration),
                        style = captionTextStyle().copy(color = unselectedColor())
                    )
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .background(headerBackgroundColor())
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier.width(250.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    if (!hasResult) {
                        // A tap passes the inverse of the current all-checked state, so a partly
                        // checked list becomes fully checked and a fully checked list is cleared.
                        // The total is then recomputed.
                        Checkbox(
                            checked = checkedTotals,
                            onCheckedChange = {
                                viewModel.setAllTerminalsChecked(!checkedTotals)
                                viewModel.updateThirdPartyCheckedTotal()
                            },
                            modifier = Modifier.width(24.dp).height(24.dp),
                            colors = CheckboxDefaults.colors(
                                checkedColor = selectedColor(),
                                uncheckedColor = unselectedColor()
                            )
                        )
                    }
                    Text(
                        text = stringResource(R.string.payment_devices),
                        style = headerTextStyle().copy(color = Color.White)
                    )
                }

                Text(
                    text = stringResource(R.string.payment_transactions),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = headerTextStyle().copy(color = Color.White)
                )

                Text(
                    text = stringResource(R.string.payment_amount),
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    style = headerTextStyle().copy(color = Color.White)
                )

                // The result title appears only in result mode, keeping header and row column
                // counts equal.
                if (hasResult) {
                    Text(
                        text = stringResource(R.string.payment_settlement_result),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Start,
                        style = headerTextStyle().copy(color = Color.White)
                    )
                }
            }

            PaxDeviceListView(
                hasResult = hasResult,
                list = list
            )
        },
        bottomContent = {
            if (!hasResult) {
                // The dialog is hidden before settlement starts. The callback given to
                // checkAndBatchSettlementForSelectPax sets uploadState back to true, which reopens
                // it, and if terminals then carry batch results it opens in result mode.
                SettleNowBottomView(
                    onClick = {
                        viewModel.uploadState.value = false
                        viewModel.checkAndBatchSettlementForSelectPax(activity) {
                            viewModel.uploadState.value = true
                        }
                    }
                )
            }
        }
    )
}
