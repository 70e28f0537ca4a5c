/*
 * Renders the table page and routes taps on tables. It first passes the view model a paged list:
 * search results while searching, otherwise the table list once loading has completed. It then
 * lays out print-failure tips, an optional group column and the table grid. A tap is handled by
 * mode and by table state. In move-table mode the pick is stored. A table with orders opens an
 * order detail. An empty table shows a dialog, emits an event or starts an order. Any other table
 * opens the selected-table dialog.
 */
package com.fensaren.module_table.new_table.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import androidx.paging.compose.collectAsLazyPagingItems
import cache.TableOrderCache
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_printer.printer.job.ui.PrintFailTips
import com.fensaren.module_table.view_model.TableViewModel
import kotlinx.coroutines.launch
import app.order.route.OrderHistoryNavigator
import app.order.route.OrderNavigator
import app.shift.ShopSettingsStore
import theme.AppColors

@Composable
fun NewTablePageContentView(
    isSearching: Boolean = false,
    viewModel: TableViewModel,
    paddingValues: PaddingValues
) {
    // The paging flow is collected on every recomposition, and the result is passed to the view
    // model; when the flow is null, null is passed.
    if (isSearching) {
        viewModel.setSearchPagingItems(
            viewModel.searchPagingFlow()?.collectAsLazyPagingItems()
        )
    } else {
        // Until loading reports Completed, the table-list items held by the view model are left as
        // they are.
        if (viewModel.loadState.value == LoadState.Completed) {
            viewModel.setTableListPagingItems(
                viewModel.pagingFlow()?.collectAsLazyPagingItems()
            )
        }
    }
    Column(
        modifier = Modifier
            .background(AppColors.pageBackground())
            .padding(
                top = paddingValues.calculateTopPadding(),
                bottom = paddingValues.calculateBottomPadding()
            )
            .fillMaxSize()
    ) {
        PrintFailTips()
        Row(
            modifier = Modifier.fillMaxSize()
        ) {
            // The group column appears only when the table layout is hidden, ShopSettingsStore
            // reports unavailable and no order search is active.
            if (!viewModel.isTableLayoutShown() && !ShopSettingsStore.isAvailable() && !viewModel.getSearchOrderState().value) {
                NewTablePageGroupColumnView(
                    viewModel
                )
            }
            // The grid takes the rest of the row width through weight, with 6 columns when
            // ShopSettingsStore is available and 5 otherwise.
            NewTableListView(
                isSearching,
                viewModel,
                modifier = Modifier.weight(1f),
                isSelectMode = false,
                columns = if (ShopSettingsStore.isAvailable()) 6 else 5,
                onClickCallBack = { tableListItemModel ->
                    // Move-table mode: remember the picked table instead of opening it
                    if (viewModel.isMoveTableMode()) {
                        // This stores the table number, the table id and the status as the filter
                        // tab title, then sets the layout state to true. The early return skips
                        // navigation and the group-name update at the end of the callback.
                        viewModel.setTableNumber(tableListItemModel.table_num)
                        viewModel.setTableGroupOrderId(tableListItemModel.table_id)
                        viewModel.setFilterTabTitle(tableListItemModel.status)
                        viewModel.setTableLayoutState(true)
                        return@NewTableListView
                    }
                    val orderIds =
                        tableListItemModel.order_ids
                    if (!orderIds.isNullOrEmpty()) {
                        // A disabled table that has orders opens nothing; only the group-name
                        // update at the end still runs.
                        if (!viewModel.isTableDisabled(tableListItemModel)) {
                            // A paid table opens its first order id in the order history.
                            if (tableListItemModel.paidStatus == "paid") {
                                OrderHistoryNavigator.openOrderDetail(
                                    orderIds[0]
                                )
                            } else {
                                // For an unpaid table, the cached ids for this table are copied
                                // into an ArrayList (null when none are cached) and sent with the
                                // first order id under "to_pay".
                                val orderIdList =
                                    TableOrderCache.getOrderIdMap()[tableListItemModel.table_id]?.toList()
                                OrderNavigator.openOrderDetail(
                                    tableListItemModel.table_num,
                                    "to_pay",
                                    orderIds[0],
                                    tableListItemModel.table_id,
                                    orderIds = orderIdList?.let { ArrayList(it) },
                                )
                            }
                            // The cached ids for this table are cleared after either navigation,
                            // so the next open begins with an empty set.
                            TableOrderCache.getOrderIdMap()[tableListItemModel.table_id]?.clear()
                        }
                    }else{
                        // A table without order ids is handled only when its status is "empty";
                        // every other status opens the selected-table dialog.
                        if (tableListItemModel.status == "empty") {
                            // While the empty-table dialog flag is true, the dialog is shown with
                            // this table's number and id.
                            if (viewModel.isEmptyTableDialogShown().value) {
                                viewModel.showEmptyTableDialog(tableListItemModel.table_num,tableListItemModel.table_id)
                            } else {
                                if (viewModel.isOrderNavigationMode()) {
                                    // Emitting suspends, so it is launched on the view model's
                                    // scope from this non-suspending callback. The return skips
                                    // the group-name update.
                                    viewModel.viewModelScope.launch {
                                        viewModel.eventFlow().emit(
                                            EventModel(
                                                "event_success",
                                                params = mapOf("table_id" to tableListItemModel.table_id),
                                            )
                                        )
                                    }
                                    return@NewTableListView
                                }
                                // In every other case, a new in-store order is opened for this
                                // table.
                                OrderNavigator.openCommonOrder(
                                    EmptyPlaceOrderParamsModel(
                                        reception_type = "in-store",
                                        table_num = tableListItemModel.table_num,
                                        table_id = tableListItemModel.table_id,
                                    )
                                )
                            }
                        } else {
                            viewModel.setTableGroupName(tableListItemModel.table_id)
                            viewModel.isSelectedTableDialogShown().value = true
                        }
                    }
                    viewModel.setTableGroupName(tableListItemModel.table_id)
                }
            )
        }
    }
}
