/*
 * Shows a pull-to-refresh, paged list of past in-store orders inside a row, reading its paging
 * items from GalneVelViewModel and sharing row selection with the order-detail and delivery-detail
 * view models. A snapshot flow over the lazy list's scroll position decides whether the refresh
 * gesture is allowed. Whenever the paged snapshot changes, each detail view model's selected index
 * is found again by order id, and that row's detail is reloaded. An empty list shows EmptyContent
 * and turns off payment loading; otherwise rows are emitted lazily, with an item count below the
 * list.
 */
package com.fensaren.module_order_list.history.in_store.ui.list

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel
import emptystate.EmptyContent
import filtersearch.FilterSearchCount
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Composable
fun RowScope.GalneVelListView(
    viewModel: GalneVelViewModel,
) {
    val localIsAtTop = remember {
        mutableStateOf(true)
    }
    val lazyListState = rememberLazyListState()
    // If the view model has no paging items yet, nothing is drawn at all, not even the header or
    // the count.
    val pagingItems = viewModel.lazyPagingItems ?: return
    // The indicator shows refreshing only when a refresh load is running and items are already
    // present, so the first load into an empty list shows no spinner.
    val swipeRefreshState =
        rememberSwipeRefreshState(pagingItems.loadState.refresh is LoadState.Loading && pagingItems.itemCount > 0)
    // viewModel() with no key gives the instance scoped to the current ViewModelStoreOwner, so
    // selection state here is shared with other composables using the same owner.
    val orderDetailViewModel = viewModel<OrderDetailViewModel>()
    val deliveryOrderDetailViewModel =
        viewModel<DeliveryOrderDetailViewModel>()
    // Swipe-to-refresh is only enabled while the list is scrolled to the very top
    LaunchedEffect(lazyListState) {
        snapshotFlow {
            lazyListState.firstVisibleItemScrollOffset to lazyListState.firstVisibleItemIndex
        }.map {
            // Only index 0 with offset 0 counts as top; index 0 with offset 12 does not.
            // distinctUntilChanged means the state is written only when this flips.
            it.first == 0 && it.second == 0
        }.distinctUntilChanged().collect {
            localIsAtTop.value = it
        }
    }
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = {
            pagingItems.refresh()
        },
        modifier = Modifier
            .weight(1f)
            .padding(top = 16.dp)
            .fillMaxHeight(),
        swipeEnabled = localIsAtTop.value,
        indicator = { refreshState, trigger ->
            SwipeRefreshIndicator(state = refreshState, refreshTriggerDistance = trigger)
        }
    ) {
        val scrollState = rememberScrollState()
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OrderHistoryListHeader(scrollState, orderDetailViewModel)
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                if (pagingItems.itemCount == 0) {
                    // Called during composition, so it runs again on every recomposition while the
                    // list is empty.
                    orderDetailViewModel.setPaymentLoading(false)
                    EmptyContent()
                } else {
                    // Re-resolve the selected rows after the list changes and reload their details
                    LaunchedEffect(pagingItems.itemSnapshotList) {
                        // A negative index means no order is selected, so the lookup is skipped.
                        if (orderDetailViewModel.detailIndexState.value >= 0) {
                            val index = pagingItems.itemSnapshotList.indexOfFirst {
                                it?.order_id == orderDetailViewModel.orderDetailId
                            }
                            // If the selected order is gone from the snapshot, the selection is
                            // cleared and the reload below is skipped. For example, if the
                            // selection was at 3 and that order_id is now at 5, the index becomes
                            // 5.
                            if (index == -1) {
                                orderDetailViewModel.detailIndexState.value = -1
                            } else if (index != orderDetailViewModel.detailIndexState.value) {
                                orderDetailViewModel.detailIndexState.value = index
                            }
                        }

                        if (deliveryOrderDetailViewModel.detailIndexState.value >= 0) {
                            val index = pagingItems.itemSnapshotList.indexOfFirst {
                                it?.order_id == deliveryOrderDetailViewModel.orderDetailState.value?.orderId
                            }
                            if (index == -1) {
                                deliveryOrderDetailViewModel.detailIndexState.value = -1
                            } else if (index != deliveryOrderDetailViewModel.detailIndexState.value) {
                                deliveryOrderDetailViewModel.detailIndexState.value = index
                            }
                        }

                        // Runs after both index updates so the reload reads the corrected
                        // positions. A null placeholder at that index skips the reload.
                        if (orderDetailViewModel.detailIndexState.value >= 0) {
                            pagingItems[orderDetailViewModel.detailIndexState.value]?.let { orderItemModel ->
                                orderDetailViewModel.initPage(
                                    orderItemModel.is_table_order,
                                    orderId = orderItemModel.order_id,
                                    isTakeOut = true,
                                    showLoading = true
                                )
                            }
                        }

                        // Delivery details are reloaded only by order id, unlike the order detail,
                        // which also passes the table-order flag.
                        if (deliveryOrderDetailViewModel.detailIndexState.value >= 0) {
                            pagingItems[deliveryOrderDetailViewModel.detailIndexState.value]?.let { orderItemModel ->
                                deliveryOrderDetailViewModel.loadDetail(orderItemModel.order_id)
                            }
                        }
                    }

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = lazyListState
                    ) {
                        // One slot per item count. Null placeholders draw nothing. The header and
                        // every row get the same scrollState, so they share one scroll position.
                        items(
                            count = pagingItems.itemCount
                        ) { index ->
                            pagingItems[index]?.orderHistoryItemView(
                                index,
                                scrollState
                            )
                        }
                    }
                }
            }
            // Shows pagingItems.itemCount, which is what paging holds right now, not a total from
            // the server.
            FilterSearchCount(count = pagingItems.itemCount)
        }
    }
}
