package com.fensaren.module_home.change_schedule.shift_detail.view

import android.os.Build
import androidx.annotation.RequiresApi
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography
import app.common.util.MoneyFormatter

/**
 * Callers must only reach this on API 26 or higher.
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun SunbayShiftSettlementListContentView(onClose : (() -> Unit)? = null) {
    val openDialog = remember { mutableStateOf(false) }
    val shiftViewModel = viewModel<ShiftViewModel>()
    // The effect is keyed on the value that isSettlementEnabled() returns. It runs once when this
    // view enters composition, and again only when that value changes. prepareSettlement is always
    // called before queryUnSettledTransactionList.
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
            LoadingView()
        },
        bottomBar = {
            SunbayShiftSettlementListBottomView(onClose)
        },
        content = { paddingValues ->
            if(shiftViewModel.shiftLoadState.value == LoadState.Loading){
                LoadingView()
            }else {
                // Whether the list shows depends on unSettledTransactions, but the count, amount
                // and rows below all come from unSettledTransactions2.
                if (shiftViewModel.unSettledTransactions.isNotEmpty()) {
                    // toList copies selectedDevices on each recomposition, so the child gets a
                    // plain list rather than the live collection.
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
                                // A missing result shows the count as 0 instead of leaving the
                                // field blank.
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

                                // A missing amount is formatted as 0L, so the field always shows a
                                // formatted value.
                                Text(
                                    text = MoneyFormatter.formatMoney(shiftViewModel.unSettledTransactions2.value?.all_transaction_amount?:0L),
                                    style = AppTypography.bodyStyle()
                                        .copy(color = AppColors2.valueColor())
                                )
                            }

                            // The weighted spacer takes all leftover width and pushes the device
                            // selector to the right edge.
                            Spacer(modifier = Modifier.weight(1f))

                            // 右侧
                            Box(
                                modifier = Modifier.padding(horizontal = 8.dp),
                                contentAlignment = Alignment.CenterEnd,

                            ) {
                                // remember(openDialog) keeps the same open callback across
                                // recompositions, so this child is not handed a new lambda every
                                // frame.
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
                        // The bottom content padding keeps the last row from ending under the
                        // bottom bar.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding()),

                            ) {
                            // Keys are bill_no, so each bill_no must be unique within
                            // bill_trade_list, or LazyColumn throws. Row numbers start at 1 and
                            // follow position, not key. For example, the third row shows "3". A
                            // null result renders no rows.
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
                        // openDialog lives in remember, so it survives recomposition but resets to
                        // closed when this view leaves composition.
                        if (openDialog.value) {
                            SettlementActionsBar(
                                onDismiss = remember(openDialog) {
                                    { openDialog.value = false }
                                }
                            )
                        }
                        // Confirm and dismiss go to different view-model calls. Dismiss runs
                        // selectSunbay rather than only hiding the dialog.
                        if (shiftViewModel.shiftState.value) {
                            confirmSettlementDialog(
                                onConfirm = { shiftViewModel.closeShiftDialog() },
                                onDismiss = { shiftViewModel.selectSunbay() })
                        }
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
                UploadSettleItemListView(
                    shiftViewModel.settleItems,
                    { shiftViewModel.displayTransactionDetails() },
                )
            }


        }

    )
}
