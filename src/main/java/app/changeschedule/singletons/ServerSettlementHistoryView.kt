/*
 * Renders a settlement history screen in Jetpack Compose: a top bar that closes the hosting
 * Activity, a white card with a header and a paged list of transaction rows, and an overlay shown
 * while the view model reports a status message. ServerSettlementHistoryView gets
 * AutoBatchSettlementHistoryViewModel, collects its pagingFlow as lazy paging items, and passes
 * each loaded item to ServerSettlementListItemView together with the view model's
 * showTransactionQuantity flag. Each row splits its width into equal weighted cells for method,
 * status pill, optional quantity, signed amount, device, time and remark.
 */
package app.changeschedule.singletons

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_common.ui.view.LoadingIndicators
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.ui.view.SettlementHeaderView
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel
import app.theme.AppColors2
import app.theme.AppShapes
import app.theme.AppTypography
import app.util.AmountFormatter
import app.util.DateFormatter

/**
 * Draws a 42dp row of six column titles, each a weight-1 cell with 12dp start padding, the same
 * sizing ServerSettlementListItemView uses, so the titles line up with a row's six cells when
 * showQuantity is false.
 */
@Composable
private fun ServerSettlementHistoryListHeaderForPreview() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(color = AppColors2.headerBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val list = listOf(
            R.string.settlement_settlement_type,
            R.string.order_status,
            R.string.settlement_settlement_amount,
            R.string.settlement_device,
            R.string.common_time,
            R.string.settlement_error_message,
        )

        // Each resource id becomes one equal-width title cell, and the titles appear in list order
        // from start to end.
        list.forEach {
            Text(
                text = stringResource(id = it),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
                style = AppTypography.bodyStyle(),
                color = AppColors2.textColor(),
                textAlign = TextAlign.Start,
            )
        }
    }
}


@Composable
fun ServerSettlementHistoryView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions reuse the same view model and its paging state instead of building new ones.
    val autoBatchSettlementHistoryViewModel: AutoBatchSettlementHistoryViewModel = viewModel()
    // LazyPagingItems supplies itemCount and index access to the list below, and reading an index
    // through it also lets paging know which positions are being shown so further pages can load.
    val records = autoBatchSettlementHistoryViewModel.pagingFlow.collectAsLazyPagingItems()

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        topBar = {
            TopBarView()
        },
        content = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = AppColors2.pageBackground())
                    .padding(12.dp),
                contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier
                        .background(Color.White)
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    SettlementHeaderView()
                    // The bottom content padding comes from the Scaffold's inner padding, so the
                    // last row is not covered by any area the Scaffold reserves at the bottom.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = it.calculateBottomPadding())
                    ) {
                        records?.let { pagingItems ->
                            items(count = pagingItems.itemCount) { index ->
                                val item = pagingItems[index]
                                // pagingItems[index] is null for positions whose data is not
                                // loaded yet, and such slots draw nothing, not even a divider.
                                item?.let {
                                    ServerSettlementListItemView(
                                        showQuantity = autoBatchSettlementHistoryViewModel.showTransactionQuantity.value,
                                        item = it
                                    )
                                    CommonDivider()
                                }
                            }
                        }
                    }
                }
                // Box stacks its children, so this indicator, declared after the Column, is drawn
                // over the list; a blank or empty statusMessage hides it.
                if (autoBatchSettlementHistoryViewModel.statusMessage.value.isNotBlank()) {
                    LoadingIndicators(autoBatchSettlementHistoryViewModel.statusMessage.value)
                }
            }
        }
    )
}


/**
 * One boolean selects the label, the background color and the text color together, so the pill
 * always shows success text on success colors or failed text on failure colors.
 */
@Composable
fun ServerSettlementStatueView(success: Boolean) {
    Box(
        modifier = Modifier
            .height(24.dp)
            .background(
                color = if (success) AppColors2.successBackground() else AppColors2.failureBackground(),
                shape = AppShapes.pillShape()
            )
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (success) stringResource(R.string.common_success) else stringResource(R.string.common_failed),
            style = AppTypography.statusStyle().copy(
                color = if (success) AppColors2.successTextColor() else AppColors2.failureTextColor()
            )
        )
    }
}

/**
 * A non-null formatDate is shown as the time cell unchanged; with the default null the row formats
 * item.createAt itself.
 */
@Composable
fun ServerSettlementListItemView(showQuantity: Boolean, item: TransactionItem, formatDate: String? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 42.dp)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = if (item.settlementMethod == "auto") {
                stringResource(R.string.settlement_auto)
            } else {
                stringResource(R.string.settlement_manual)
            },
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only a status of exactly "success" draws the success pill; every other status value
            // draws the failed pill.
            ServerSettlementStatueView(item.status == "success")
        }
        // With showQuantity true the row has seven weighted cells instead of six, so each cell
        // narrows from a sixth to a seventh of the width.
        if (showQuantity) {
            Text(
                text = (item.quantity).toString(),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp),
                color = AppColors2.textColor(),
                style = AppTypography.bodyStyle()
            )
        }
        // The sign is added here and the formatter only sees the absolute value, so an amount of
        // -1250 is shown as "-" followed by whatever AmountFormatter.format(1250) returns.
        Text(
            text = (if (item.amount < 0) "-" else "") + AmountFormatter.format(kotlin.math.abs(item.amount)),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        // Name and id are split onto two lines, so a device named Till with id 42 shows as Till
        // above (42).
        Text(
            text = item.deviceName + "\n" + "(" + item.deviceId + ")",
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        // A caller-supplied formatDate takes precedence; otherwise the pattern follows
        // DateFormatter.is12HourFormat, where the 12-hour pattern uses hh plus the a marker and
        // the 24-hour one uses HH.
        Text(
            text = formatDate ?: DateFormatter.formatDate(
                item.createAt,
                if (DateFormatter.is12HourFormat()) {
                    "yyyy-MM-dd hh:mm a"
                } else {
                    "yyyy-MM-dd HH:mm"
                }
            ),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
        Text(
            text = item.remark,
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = AppColors2.textColor(),
            style = AppTypography.bodyStyle()
        )
    }
}


@Composable
private fun TopBarView() {
    // The cast throws a ClassCastException if this is composed under a context that is not itself
    // an Activity, so the screen must be hosted directly by an Activity.
    val context = LocalContext.current as Activity
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.clickableNoIndication {
                // Tapping anywhere on the icon-and-title group finishes the hosting Activity, and
                // no ripple is drawn because the click modifier has no indication.
                context.finish()
            },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically

        ) {
            Image(
                painter = painterResource(R.drawable.ic_trans_back),
                null
            )
            Text(
                textAlign = TextAlign.Center,
                text = stringResource(id = R.string.settlement_settlement_record),
                style = AppTypography.titleStyle().copy(color = AppColors2.titleColor()),
            )
        }

    }
}
