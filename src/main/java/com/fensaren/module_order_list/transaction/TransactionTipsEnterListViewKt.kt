/*
 * Lays out the transaction screen as a row with two panes: a weighted list on the left and a fixed
 * 400 dp tips panel on the right, separated by a divider and a 20 dp gap. Both panes read the
 * TransactionTipsViewModel that viewModel() returns for the current owner. The list is filtered by
 * that model's selected tab and device filter and reports a picked record through submitTips. The
 * right pane chooses its content from tipsLoadState and transactionDetailHolder.
 */
package com.fensaren.module_order_list.transaction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonVerticalDivider
import com.fensaren.module_common.ui.view.LoadingIndicators
import com.fensaren.module_order_list.R
import emptystate.EmptyContent
import theme.AppColors
import transactiontips.TransactionTipsEnterView

@Composable
fun TransactionTipsEnterListView() {
    val tipsViewModel = viewModel<TransactionTipsViewModel>()
    Row(
        Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The two paddings stack, horizontal 20 dp and then 20 dp on top only, so the list is
        // inset 20 dp on the left, right and top and 0 dp at the bottom.
        TransactionListView(
            Modifier
                .weight(1f)
                .padding(horizontal = 20.dp, vertical = 0.dp)
                .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp),
            status = tipsViewModel.selectedTab.value,
            deviceName = tipsViewModel.deviceFilter.value,
        ) {
            // Forwards the record chosen in the list to the view model.
            tipsViewModel.submitTips(it)
        }
        CommonVerticalDivider(Modifier.fillMaxHeight(), color = AppColors.dividerColor())
        Spacer(Modifier.size(20.dp))
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(400.dp),
            contentAlignment = Alignment.TopStart

        ) {
            // Any state other than Loading or Completed falls through to the no-data message.
            when (tipsViewModel.tipsLoadState) {
                LoadState.Loading -> {
                    LoadingIndicators()
                }
                LoadState.Completed -> {
                    // A completed load with no held detail shows the select-a-record prompt
                    // instead of the tips entry view.
                    if (tipsViewModel.transactionDetailHolder.value == null) {
                        EmptyContent(emptyMsg = R.string.transaction_select_record_tips)
                    } else {
                        TransactionTipsEnterView()
                    }
                }
                else -> {
                    EmptyContent(emptyMsg = R.string.common_no_data_yet)
                }
            }
        }
    }
}
