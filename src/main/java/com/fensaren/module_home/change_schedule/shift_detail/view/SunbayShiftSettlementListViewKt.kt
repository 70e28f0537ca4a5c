/*
 * Composables that draw a shift settlement table on a white background. The header row takes its
 * column titles from ShiftViewModel.hiddenBreakdownKeys, and each item row turns one
 * UnSettledTransactionModel into ten cells. Both rows give the first column weight 0.5 and every
 * other column weight 1, so the columns line up when the key list has one entry per cell. The
 * bottom bar writes back to the view model: cancel hides the list through
 * setShowSettlementList(false), and the end button sets the showEndSettlementConfirm flag.
 * readBooleanState and writeBooleanState are thin accessors on a MutableState<Boolean>.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.module_common.ui.view.OutlineButton
import com.fensaren.module_common.ui.view.PrimaryButton
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextAlign
import theme.AppTypography
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.draw.clip
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.getErrorInfo
import com.fensaren.module_common.ext.orFalse
import theme.AppShapes
import app.util.AmountFormatter
import app.util.DateFormatter

// Bottom bar of the shift settlement screen, with its cancel and
// end-batch-settlement buttons.
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun SunbayShiftSettlementListBottomView(onCancel: (() -> Unit)? = null) {
    // viewModel() returns the ShiftViewModel held by the current ViewModelStoreOwner, so the state
    // this bar changes is the same state the header reads when both sit under that owner.
    val model: ShiftViewModel = viewModel()
    // The height is fixed at 72dp. The 1dp divider and the 16dp gap come out of it, and the button
    // row gets what is left.
    Column(
        Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(72.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The divider separates the bar from the list above it.
        Divider(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp), color = AppColors2.dividerColor())
        Row(
            Modifier
                .background(Color.White)
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each button has weight 1f. When the end button is hidden, the cancel button fills
            // the whole row.
            OutlineButton(
                modifier = Modifier.weight(1f),
                title = stringResource(R.string.common_cancel),
            ) {
                // The caller's callback runs first, and only then does the view model hide the
                // list. A null onCancel is skipped.
                onCancel?.invoke()
                model.setShowSettlementList(false)
            }
            // The end-settlement button only appears when there are unsettled transactions
            if (model.unSettledTransactions().isNotEmpty()) {
                // The emptiness check is read again on each recomposition, so this button
                // disappears as soon as the unsettled list is empty.
                PrimaryButton(
                    modifier = Modifier.weight(1f),
                    title = stringResource(R.string.end_batch_settlement),
                ) {
                    // Guard: if hasUnSupportAuthTransaction reports a match in the list, a toast
                    // is shown and the click ends here. The confirm flag stays untouched.
                    if (model.unSettledTransactions().hasUnSupportAuthTransaction()) {
                        ToastUtils.showShort(R.string.need_old_version_batch)
                        return@PrimaryButton
                    }
                    // This only raises the confirmation flag. No settlement is started in this
                    // click handler.
                    model.showEndSettlementConfirm().value = true
                }
            }
        }
    }
}

/**
 * Reading .value inside a composable subscribes that composable to the state, so it recomposes
 * when the value changes.
 */
fun readBooleanState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing .value triggers recomposition in every composable that has read this state.
 */
fun writeBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun SunbayShiftSettlementListHeaderView() {
    // This must resolve to the same ShiftViewModel instance the bottom bar uses for the column
    // keys to match what the rest of the screen sees.
    val vm: ShiftViewModel = viewModel()

    // There is one Text per key, and each entry is cast with `as String`. Every entry in
    // hiddenBreakdownKeys must therefore be a String, or the cast throws while the header is being
    // composed.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(AppColors2.headerBackgroundColor()),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The first column takes half the width of each of the others.
        repeat(vm.hiddenBreakdownKeys.size) { index ->
            Text(
                text = vm.hiddenBreakdownKeys[index] as String,
                modifier = Modifier.padding(start = 12.dp).weight(if (index == 0) 0.5f else 1f),
                color = AppColors2.headerTextColor(),
                textAlign = TextAlign.Start,
                style = AppTypography.headerTextStyle()
            )
        }
    }
}

// One row of the shift settlement list: a single transaction laid out as a set of
// cells, with its status tag or its settled / unsettled label.
@Composable
fun shiftSettlementListItemView(
    index: Int,
    item: UnSettledTransactionModel,
    timeText: String? = null,
) {
    // The minimum height of 42dp matches the header height. The row can still grow, for example
    // when the device cell wraps onto two lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 42.dp)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For example, table "A3" with pick-up "12" gives "A3(#12)". Only a pick-up of "12" gives
        // "#12". With neither, the result is empty and the cell shows "-".
        val tableCodeText = buildString {
            if (!item.table_num.isNullOrBlank()) {
                append(item.table_num!!)
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("(#${item.pick_up_code!!})")
                }
            } else if (!item.pick_up_code.isNullOrBlank()) {
                append("#${item.pick_up_code!!}")
            }
        }

        // The index is shown as the caller passes it, so the caller decides whether numbering
        // starts at 0 or 1.
        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(0.5f),
            text = index.toString(),
            style = AppTypography.body(),
            color = AppColors2.textPrimary()
        )

        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            text = tableCodeText.ifEmpty { "-" },
            style = AppTypography.body(),
            color = AppColors2.textPrimary()
        )

        // Only null falls back to "-". An empty auth_code produces a blank cell.
        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            text = item.auth_code ?: "-",
            style = AppTypography.body(),
            color = AppColors2.textPrimary()
        )

        // A channel "CARD" with payment_no "88" gives "CARD(88)". A null or empty channel shows
        // "-" whatever the payment_no is.
        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            text = if (item.external_channel.isNullOrEmpty()) {
                "-"
            } else {
                "${item.external_channel}(${item.payment_no})"
            },
            style = AppTypography.body(),
            color = AppColors2.textPrimary()
        )

        Row(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A non-null status takes priority and is drawn by settlementStatusTag. Otherwise a
            // pill is built from is_settled.
            if (item.status != null) {
                settlementStatusTag(item.status!!)
            } else {
                // orFalse treats a null is_settled as unsettled. That one value picks the
                // background, the label and the text colour together, so all three always agree.
                Box(
                    modifier = Modifier
                        .clip(AppShapes.tagShape())
                        .height(24.dp)
                        .background(
                            if (item.is_settled.orFalse()) {
                                AppColors2.settledBackground()
                            } else {
                                AppColors2.unsettledBackground()
                            }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .align(Alignment.Center),
                        text = if (item.is_settled.orFalse()) {
                            stringResource(R.string.end_settlement)
                        } else {
                            stringResource(R.string.end_unsettlement)
                        },
                        style = AppTypography.caption().copy(
                            color = if (item.is_settled.orFalse()) {
                                AppColors2.settledText()
                            } else {
                                AppColors2.unsettledText()
                            }
                        )
                    )
                }
            }
        }

        // A null amount is formatted as 0 rather than shown as "-".
        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            text = AmountFormatter.format(item.amount ?: 0),
            style = AppTypography.body(),
            color = AppColors2.textPrimary()
        )
        // Name "POS" with id "7" gives "POS\n(7)". With no name, the result is "\n(7)". If both
        // are missing, the cell is empty.
        val deviceInfo = buildString {
            append(item.device_name ?: "")
            append(if ((item.device_id?.length ?: 0) > 0) {
                "\n(${item.device_id})"
            } else {
                ""
            })
        }
        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            text = deviceInfo,
            color = AppColors2.textPrimary(),
            style = AppTypography.body()
        )

        Row(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null tips object shows "-". A present tips object whose amount is null is
            // formatted as 0.
            Text(
                text = if (item.tips != null)
                    AmountFormatter.format(item.tips?.amount ?: 0)
                else "-",
                color = AppColors2.textPrimary(),
                style = AppTypography.body()
            )
        }

        // A non-null timeText replaces the formatted checkout time entirely. A null checkout_time
        // is passed to DateFormatter as 0 instead of falling back to "-".
        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            text = timeText ?: DateFormatter.format(
                item.checkout_time ?: 0,
                "yyyy-MM-dd HH:mm"
            ),
            style = AppTypography.body(),
            color = AppColors2.textPrimary()
        )

        // The capture part and the error part are joined with "/". For example, capture_status
        // "OK" with an empty getErrorInfo gives "capture OK/-", and if both are missing the cell
        // shows "-/-". The whole cell always uses the error text colour.
        Text(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            text = """${if (item.capture_status.isNullOrBlank()) "-" else "capture ${item.capture_status}"}/${
                getErrorInfo(item)
                    .ifEmpty { "-" }
            }""",
            style = AppTypography.body(),
            color = AppColors2.errorText()
        )
    }
}
