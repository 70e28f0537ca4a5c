/*
 * Shows a full-screen list of tables and decides what each tap does from the view model's modes
 * and the tapped table's state. In move-table mode the table's number, id and status are copied
 * into the view model. Otherwise, tables with orders open an order detail screen. Empty tables are
 * selected, reported as the picked table, or start a new in-store order, and any other table shows
 * its order list.
 */
package tablelayout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import app.order.route.OrderHistoryNavigator
import app.order.route.OrderNavigator
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_table.view_model.TableViewModel
import theme.AppColors
import kotlinx.coroutines.launch
import ordercache.TableOrderCache
import table.layout.item.TableList

@Composable
fun TableLayoutPage(viewModel: TableViewModel) {
    Box(
        modifier = Modifier.fillMaxSize()
    ){
        Column {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.pageBackground),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The tap callback receives the tapped table, which every branch below reads as
                // it.
                TableList(viewModel = viewModel, onItemClick = {
                    val moveTable = viewModel.isMoveTableMode()
                    if (moveTable) {
                        // Move mode takes precedence over every other branch, so no screen is
                        // opened and no cache entry is touched here.
                        viewModel.setTableNumber(it.table_num)
                        viewModel.setTableGroupOrderId(it.table_id)
                        viewModel.setFilterTabTitle(it.status)
                        viewModel.setTableLayoutState(true)
                    } else {
                        // Only the first of the table's order ids is used for navigation.
                        if (!it.order_ids.isNullOrEmpty()) {
                            if (!viewModel.isTableDisabled(it)) {
                                if(it.paidStatus == "paid") {
                                    OrderHistoryNavigator.instance.openOrderDetail(it.order_ids!![0])
                                } else {
                                    // The cached items are copied into a new ArrayList before
                                    // being passed on, so the clear below does not empty the list
                                    // the order screen receives.
                                    OrderNavigator.instance.openOrderDetail(
                                        it.table_num,
                                        "to_pay",
                                        it.order_ids!![0],
                                        it.table_id,
                                        list = TableOrderCache.instance.tableListMap()[it.table_id]?.toList()?.let { items -> ArrayList(items) }
                                    )
                                }
                                // This runs after both the paid and unpaid branches, so a table's
                                // cached items are handed over at most once per tap.
                                TableOrderCache.instance.tableListMap()[it.table_id]?.clear()
                            }
                        } else if (it.status == "empty") {
                            // Select mode is checked before picking mode, so an empty table is
                            // only reported as picked when select mode is off.
                            if (viewModel.selectModeState().value) {
                                viewModel.selectTable(it.table_num, it.table_id)
                            } else {
                                if (viewModel.isPickingTable()) {
                                    // emit is a suspend call, so it is launched in the view
                                    // model's scope instead of running inline.
                                    viewModel.viewModelScope.launch {
                                        viewModel.eventFlow().emit(
                                            EventModel(
                                                "event_success",
                                                mapOf("table_id" to it.table_id)
                                            )
                                        )
                                    }
                                    // Returning here skips the setTableGroupName call at the end
                                    // of the callback.
                                    return@TableList
                                } else {
                                    OrderNavigator.instance.openCommonOrder(
                                        EmptyPlaceOrderParamsModel(
                                            type = "in-store", table_num = it.table_num,
                                            table_id = it.table_id
                                        )
                                    )
                                }
                            }
                        } else {
                            viewModel.setTableGroupName(it.table_id)
                            viewModel.tableOrdersVisible().value = true
                        }

                        // This also runs for disabled tables and for tables that were only
                        // selected.
                        viewModel.setTableGroupName(it.table_id)
                    }
                })
            }
        }
    }
}
