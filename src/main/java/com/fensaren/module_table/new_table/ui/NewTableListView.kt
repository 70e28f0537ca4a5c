/*
 * Shows a paged list of tables in a fixed-column grid inside swipe-to-refresh. It reads either the
 * search paging data or the regular table paging data from the view model, depending on
 * isSearching. A snapshot flow watches the grid's scroll position so that swiping to refresh works
 * only when the grid is at the very top. While move-table mode is on, the order ids from loaded
 * items go to OrderSelectedSeatRecord.removeUselessOrder each time the refresh state changes. Each
 * card passes its select, click and checkout actions back to the view model or the caller.
 */
package com.fensaren.module_table.new_table.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_table.view_model.TableViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import theme.AppColors
import widget.EmptyState

/**
 * 桌单列表
 *
 * isSearching: 是否是搜索
 * viewModel: 业务
 */
@Composable
fun NewTableListView(
    isSearching: Boolean,
    viewModel: TableViewModel,
    modifier: Modifier = Modifier,
    state: LazyGridState = rememberLazyGridState(),
    isLayoutEnabled: Boolean = false,
    columns: Int = 6,
    onClick: (TableListItemModel) -> Unit
) {
    // Starts true so swiping works before the first scroll reading arrives.
    val atTop = remember { mutableStateOf(true) }
    val listState = state
    LaunchedEffect(listState) {
        // Index 0 with offset 12 gives false, and index 0 with offset 0 gives true.
        // distinctUntilChanged keeps the state from being rewritten on every scroll frame.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { (firstIndex, offset) ->
                offset == 0 && firstIndex == 0
            }
            .distinctUntilChanged()
            .collect {
                atTop.value = it
            }
    }

    // 桌单列表
    val tableList = if (isSearching) viewModel.searchPagingItems() else viewModel.nonTableListPagingItems()

    // This is null when tableList is null, so isRefreshing stays false.
    val loadState = tableList?.loadState?.refresh

    // The state is read during composition, so this effect exists only while move mode is on.
    if (viewModel.getMoveTableModeState().value) {
        // 移动桌单
        LaunchedEffect(loadState) {
            // "Not Loading" covers both NotLoading and Error.
            if (tableList?.loadState?.refresh != LoadState.Loading) {
                // Takes the first order id of each loaded, non-null item and drops blank ids. The
                // list is null when tableList is null.
                val list = tableList?.itemSnapshotList?.mapNotNull { it?.order_ids?.firstOrNull() }
                    ?.filter { it.isNotBlank() }
                    ?.toMutableList()
                // 移除无用的数据
                OrderSelectedSeatRecord.removeUselessOrder(list)
            }
        }
    }
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing = loadState is LoadState.Loading),
        onRefresh = {
            if (isSearching) {
                // Sends the current search input again to start a new search.
                viewModel.changeSearchInput(viewModel.getSearchInput().value)
            } else {
                // A null tableList means there is no paging data yet, so the group list is fetched
                // instead.
                if (tableList == null) {
                    viewModel.getTableGroupList()
                } else {
                    viewModel.refreshTableList()
                }
            }
        },
        modifier = modifier.fillMaxWidth(),
        swipeEnabled = atTop.value,
        indicator = { swipeState, trigger ->
            SwipeRefreshIndicator(state = swipeState, refreshTriggerDistance = trigger)
        }
    ) {
        // When tableList is null this check is false, so an empty grid is drawn rather than
        // EmptyState.
        if (tableList?.itemCount == 0) {
            EmptyState()
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.getBackgroundColor()),
                state = state,
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 8.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The grid has items only when tableList is non-null.
                tableList?.let { item ->
                    items(item.itemCount) { position ->
                        val itemModel = item[position]
                        // A null placeholder at this position draws nothing.
                        itemModel?.let {
                            TableListItemCard(
                                item = itemModel,
                                isLayoutEnabled = isLayoutEnabled,
                                onSelect = {
                                    viewModel.getTableNumState().value = it.table_id
                                },
                                onClick = {
                                    onClick(it)
                                },
                                onCheckout = {
                                    if (!itemModel.order_ids.isNullOrEmpty() && !viewModel.isTableDisabled(itemModel)) {
                                        // Opens checkout with the first order id, but only if the
                                        // table has orders and is not disabled. setTableGroupName
                                        // below runs in either case.
                                        viewModel.toCheckoutPage(itemModel.order_ids!![0], viewModel.getMoveTableModeState().value)
                                    }
                                    viewModel.setTableGroupName(tableId = it.table_id)
                                }
                            )
                        }
                    }
                }

            }
        }
    }
}
