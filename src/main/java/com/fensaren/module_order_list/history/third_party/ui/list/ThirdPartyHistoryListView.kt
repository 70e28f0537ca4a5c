/*
 * Shows the third-party order history as a paged list with pull-to-refresh, placed in a row with a
 * header, an empty placeholder and a result count below. Scroll position of the lazy list becomes
 * an at-top flag that decides when the refresh gesture may start, and a pull calls the paging
 * refresh. Each time the loaded snapshot changes, the selected row kept in the order detail view
 * model is matched again by order id and its detail is reloaded.
 */
package com.fensaren.module_order_list.history.third_party.ui.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState

import emptystate.EmptyContent
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel

import filtersearch.FilterSearchResultCount

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Composable
fun RowScope.ThirdPartyHistoryListView(viewModel: ThirdPartyHistoryViewModel) {
    // Starts true so a pull is allowed before any scroll has been observed.
    val atTop = remember { mutableStateOf(true) }
    val listState = rememberLazyListState()
    // With no paging items the composable returns at once and draws nothing.
    val pagingItems = viewModel.pagingItems ?: return
    
    // refreshing should be true only when in paging refresh loading state
    val refreshState = rememberSwipeRefreshState(
        isRefreshing = (pagingItems.loadState.refresh is LoadState.Loading && pagingItems.itemCount > 0),
    )
    
    // Taken from the current view model store owner, so it shares the selected index and loaded
    // detail with other composables under that owner.
    val orderViewModel: DeliveryOrderDetailViewModel = viewModel()
    // Keyed on the list state, so one collector runs for its lifetime; distinctUntilChanged writes
    // only on flips, e.g. (0, 0) gives true and (0, 12) or (2, 0) give false.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { it.second == 0 && it.first == 0 }
            .distinctUntilChanged()
            .collect { atTop.value = it }
    }
    
    SwipeRefresh(
        swipeRefreshState = refreshState,
        onRefresh = { pagingItems.refresh() },
        modifier = Modifier
            .weight(1f)
            .padding(top = 16.dp)
            .fillMaxHeight(),
        atTop = atTop.value,
        indicator = { state, trigger -> SwipeRefreshIndicator(state, trigger) }
    ) {
        // One scroll state is passed to the header and to every item view.
        val scrollState = rememberScrollState()
        Column {
            ThirdPartyHistoryListHeaderView(scrollState)
            Box(modifier = Modifier.weight(1f)) {
                if (pagingItems.itemCount == 0) {
                    EmptyContent()
                } else {
                    // Runs again on each new snapshot, e.g. a refresh. If the selected order moved
                    // from row 3 to row 5 the index becomes 5, and if it is gone the selection
                    // drops to -1.
                    LaunchedEffect(pagingItems.itemSnapshotList) {
                        if (orderViewModel.detailIndexState.value >= 0) {
                            val index =
                                pagingItems.itemSnapshotList.indexOfFirst { it?.order_id == orderViewModel.orderDetailState.value?.orderId }
                            if (index == -1) {
                                orderViewModel.detailIndexState.value = -1
                            } else if (index != orderViewModel.detailIndexState.value) {
                                orderViewModel.detailIndexState.value = index
                            }
                        }
                        // Reading an item through the paging items also reports that position as
                        // accessed, which can prompt loading of nearby pages.
                        if (orderViewModel.detailIndexState.value >= 0) {
                            pagingItems[orderViewModel.detailIndexState.value]?.let { orderViewModel.loadOrderDetail(it.order_id) }
                        }
                    }
                    
                    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                        items(pagingItems.itemCount) {
                            val item = pagingItems[it]
                            // Rows still null in the snapshot are skipped and draw nothing.
                            if (item != null) {
                                ThirdPartyHistoryItemView(item, it, scrollState)
                            }
                        }
                    }
                }
            }
            // Shows only the number of items currently known to the paging items.
            FilterSearchResultCount(pagingItems.itemCount)
        }
    }
}
