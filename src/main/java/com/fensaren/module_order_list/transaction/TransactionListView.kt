/*
 * Shows a paged transaction list inside a swipe-to-refresh container, choosing the header and row
 * views by selectedTab. Paging items come from TransactionTipsViewModel, and a scroll observer
 * allows the pull-to-refresh gesture only while the list is at its very top. The header and every
 * row share one horizontal scroll state, so their columns scroll together. Tapping a row passes it
 * to onSelectTransaction, or passes null if that row is already selected.
 */
package com.fensaren.module_order_list.transaction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.module_order_list.R
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import app.transaction.view.TransactionItemView
import app.transaction.view.TransactionListHeader
import app.transaction.view.TransactionTipsItemView
import app.transaction.view.TransactionTipsListHeader
import emptystate.EmptyContent
import filtersearch.FilterSearchHeader
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Composable
fun TransactionListView(
    modifier: Modifier,
    selectedTab: Int,
    selectedId: String? = null,
    onSelectTransaction: (OrderTransactionItemModel?) -> Unit,
) {
    val viewModel: TransactionTipsViewModel = viewModel()
    // Starts true so the swipe gesture works before the first scroll event arrives; afterwards it
    // tracks whether the list is at its top.
    val isInit = remember { mutableStateOf(true) }
    val scrollState = rememberLazyListState()

    // When the view model yields no paging items, nothing is composed at all, including the header
    // and the empty state.
    val lazyPagingItems = viewModel.getPagingItems() ?: return
    // Counts as refreshing only when a refresh is loading and items already exist, so the first
    // load into an empty list does not count.
    val state = rememberSwipeRefreshState(
        isRefreshing = lazyPagingItems.loadState.refresh is LoadState.Loading && lazyPagingItems.itemCount > 0,
    )
    LaunchedEffect(scrollState) {
        // The index and offset pair maps to true only when both are zero, for example (0, 0) gives
        // true and (0, 12) gives false. distinctUntilChanged writes isInit only when that answer
        // flips, not on every scroll frame.
        snapshotFlow { scrollState.firstVisibleItemIndex to scrollState.firstVisibleItemScrollOffset }
            .map { scrollOff ->
                scrollOff.second == 0 && scrollOff.first == 0
            }
            .distinctUntilChanged()
            .collect {
                isInit.value = it
            }
    }
    // swipeEnabled follows isInit, so pulling calls lazyPagingItems.refresh only when the list is
    // scrolled to the top.
    SwipeRefresh(
        state = state,
        onRefresh = lazyPagingItems::refresh,
        modifier = modifier,
        swipeEnabled = isInit.value,
        // no refresh indicator is drawn
        indicator = { state, indicatorPadding ->
        },
    ) {
        // use common scroll state
        val horizonScrollState = rememberScrollState()
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tab 0 builds its header from the view model's table heads, and any other tab value
            // uses the tips header.
            if (selectedTab == 0)
                TransactionListHeader(horizonScrollState, viewModel.getTableHeads())
            else {
                TransactionTipsListHeader(horizonScrollState)
            }
            // weight(1F) gives the list the height left between the header and FilterSearchHeader.
            Box(modifier = Modifier.weight(1F), contentAlignment = Alignment.TopStart) {
                // A count of zero covers both an empty result and data not loaded yet, and both
                // show the no-data message.
                if (lazyPagingItems.itemCount == 0) {
                    EmptyContent(msg = R.string.common_no_data_yet)
                } else {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        state = scrollState
                    ) {
                        items(
                            lazyPagingItems.itemCount
                        ) {
                            // A null entry, such as a slot not loaded yet, renders nothing.
                            lazyPagingItems[it]?.let { data ->
                                if (selectedTab == 0)
                                    TransactionItemView(
                                        data,
                                        it,
                                        selected = data.id == selectedId,
                                        scrollState = horizonScrollState
                                    ) {
                                        // Tapping the selected row reports null, which clears the
                                        // selection, and tapping any other row reports that row.
                                        onSelectTransaction.invoke(if (data.id == selectedId) null else data)
                                    }
                                else
                                    TransactionTipsItemView(
                                        data,
                                        it,
                                        selected = data.id == selectedId,
                                        scrollState = horizonScrollState
                                    ) {
                                        onSelectTransaction.invoke(if (data.id == selectedId) null else data)
                                    }
                            }
                        }
                    }
                }
            }
            // Placed after the weighted Box, so it sits below the list and gets the current item
            // count.
            FilterSearchHeader(lazyPagingItems.itemCount)
        }
    }
}
