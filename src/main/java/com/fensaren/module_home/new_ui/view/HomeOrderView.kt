/*
 * Renders the home screen's order area in Jetpack Compose: at most one warning tip sits above a
 * pull-to-refresh grid of paged orders. HomeOrderView renders nothing until the HomeViewModel load
 * state is Completed. It then collects the order paging flow and hands the items back to the view
 * model, and HomeOrderListView reads its paging items back out of that same view model.
 * NewHomeOrderTipsView walks a fixed priority chain of printer, delivery, ivu, battery and
 * order-count conditions and shows the first one that holds, or nothing. Every composable here
 * gets its view models through viewModel(), so they share one instance of each per owner.
 */
package com.fensaren.module_home.new_ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.module_common.ext.capitalizeWords
import com.fensaren.module_common.ui.ui_3_0.NewHomeWarnTipsViewType
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_home.new_ui.HomeViewModel
import com.fensaren.module_home.R
import com.fensaren.module_printer.printer.job.ui.PrintFailTips
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.module_common.R as CommonR
import com.fensaren.module_delivery.R as DeliveryR
import app.delivery.navigation.DeliveryNavigator
import app.shift.ShopSettingsStore
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Composable
fun HomeOrderListView(isSearch: Boolean, modifier: Modifier = Modifier) {
    val viewModel: HomeViewModel = viewModel()
    // pagerItems supplies the grid cells, while lazyItems below drives the refresh spinner and the
    // empty check. Each is picked by isSearch from view model properties. Either may be null: a
    // null pagerItems gives an empty grid, and a null lazyItems gives neither a spinner nor the
    // empty view.
    val pagerItems = if (isSearch) viewModel.searchPagingItemsSnapshot else viewModel.orderPagingItems
    val lazyItems = if (isSearch) viewModel.searchPagingItems else viewModel.orderPagingItemsSnapshot
    val gridState = rememberLazyGridState()
    // Starts as true so that pull-to-refresh is allowed on the first frame, before the scroll flow
    // has emitted.
    val isTop = remember { mutableStateOf(true) }
    val listState = gridState
    // The flow re-emits whenever the first visible index or its offset changes. For example, (0,
    // 0) gives true, while (0, 12) or (3, 0) gives false. distinctUntilChanged writes isTop only
    // when that answer flips, so swiping is disabled whenever the grid is scrolled away from the
    // top.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { it.second == 0 && it.first == 0 }
            .distinctUntilChanged()
            .collect { isTop.value = it }
    }
    // True only while the refresh load of lazyItems is Loading. This keeps the indicator spinning
    // during a reload started by a swipe or by the view model.
    val isRefreshing = lazyItems?.loadState?.refresh is LoadState.Loading
    // Each swipe reloads the list chosen by isSearch and also reloads the processing-order count.
    SwipeRefresh(
        state = rememberSwipeRefreshState(isRefreshing),
        onRefresh = {
            if (isSearch) viewModel.refreshSearchOrder() else viewModel.refreshOrder()
            viewModel.loadOrderProcessingCount()
        },
        modifier = modifier.fillMaxHeight(),
        swipeEnabled = isTop.value,
        indicator = { state, refreshTrigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = refreshTrigger)
        }
    ) {
        // The empty view appears only when lazyItems exists and holds zero items. The early return
        // skips the grid entirely.
        if (lazyItems != null && lazyItems.itemCount == 0) {
            EmptyView(text = stringResource(R.string.no_order_yet))
            return@SwipeRefresh
        }
        // Uses 4 columns when ShopSettingsStore.isAvailable is true and 5 otherwise. The 20dp
        // padding and spacing apply on both axes.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (ShopSettingsStore.isAvailable) 4 else 5),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            if (pagerItems != null) {
                // Reading pagerItems[index] also lets Paging trigger further page loads. A null
                // item renders an empty cell. onAccept passes true to toHandleOrder, while
                // withoutAccept leaves that argument at its default.
                items(pagerItems.itemCount) { index ->
                    val posModel = pagerItems[index] ?: return@items
                    homeOrderItemView(
                        item = posModel,
                        withoutAccept = {
                            viewModel.toHandleOrder(it)
                        },
                        onAccept = {
                            viewModel.toHandleOrder(it, true)
                        }
                    )
                }
            }
        }
    }
}

@Composable
fun HomeOrderView(viewModel: HomeViewModel) {
    // Nothing, including the tips, is composed until loading has Completed.
    if (viewModel.loadState.value == com.fensaren.module_common.model.LoadState.Completed) {
        NewHomeOrderTipsView()
        // If orderPagingFlow is null, items is null, and the null is still stored on the next
        // line.
        val items = viewModel.orderPagingFlow?.collectAsLazyPagingItems()
        // This runs on every recomposition, before HomeOrderListView reads the paging items from
        // the view model. The list therefore always sees the items collected in this pass.
        viewModel.setOrderPagingItems(items)
        HomeOrderListView(isSearch = false)
    }
}

@Composable
fun NewHomeOrderTipsView() {
    val viewModel: HomeViewModel = viewModel()
    val deliveryViewModel: DeliveryOrderListViewModel = viewModel()
    val deliveryIntegrationViewModel: DeliveryAccountViewModel = viewModel()

    // Any printer info pair wins over every other tip. The else-if chain below then shows only the
    // first branch whose condition holds.
    if (PrinterStatusManager.getInstance().printerInfoPairs.isNotEmpty()) {
        PrintFailTips()
    } else {
        if (deliveryViewModel.filterEnabled) {
            // The button only sets veltaLiaEnabled to true and leaves any reaction to whatever
            // observes that state.
            HomeWarnTipsView(
                type = NewHomeWarnTipsViewType.URGENT,
                contentText = stringResource(DeliveryR.string.store_disconnected),
                buttonText = stringResource(DeliveryR.string.check_now).capitalizeWords(),
                buttonClick = {
                    deliveryIntegrationViewModel.veltaLiaEnabled.value = true
                }
            )
        } else if (viewModel.deliveryEnabled.value && deliveryIntegrationViewModel.merchants.isEmpty()
            && deliveryIntegrationViewModel.settingLoadState.value == com.fensaren.module_common.model.LoadState.Completed
            && deliveryIntegrationViewModel.accountLoadState.value == com.fensaren.module_common.model.LoadState.Completed
            && deliveryViewModel.canRefresh.value) {
            // Requires all five conditions: delivery enabled, no merchants, settings and account
            // both Completed, and canRefresh. The button makes the order list visible before it
            // navigates to login.
            HomeWarnTipsView(
                contentText = stringResource(DeliveryR.string.pls_log_in_your_delivery_platform),
                buttonText = stringResource(CommonR.string.login),
                buttonClick = {
                    viewModel.orderListVisible.value = true
                    DeliveryNavigator.navigateToLoginWithoutShops()
                }
            )
        } else if (viewModel.ivuOpen.value && viewModel.ivuNumberCount.value != -1 && viewModel.ivuNumberCount.value < 30) {
            // The count must be below 30 and not -1. For example, a count of 0 shows the URGENT
            // tip, while 12 shows the WARN tip. Neither tip's button does anything.
            if (viewModel.ivuNumberCount.value == 0) {
                HomeWarnTipsView(
                    type = NewHomeWarnTipsViewType.URGENT,
                    contentText = stringResource(DeliveryR.string.ivu_count_warning_tip),
                    hasPadding = true,
                    buttonClick = {}
                )
            } else {
                HomeWarnTipsView(
                    type = NewHomeWarnTipsViewType.WARN,
                    contentText = stringResource(DeliveryR.string.ivu_count_error_tip),
                    hasPadding = true,
                    buttonClick = {}
                )
            }
        } else if (!viewModel.batteryOptimizationIgnored.value) {
            // Shown until battery optimization is reported as ignored. The button asks the view
            // model to request that exemption.
            HomeWarnTipsView(
                contentText = stringResource(CommonR.string.tip_background_permission),
                buttonText = stringResource(CommonR.string.tip_background_permission_auth),
                buttonClick = {
                    viewModel.requestIgnoreBatteryOptimization()
                }
            )
        } else if (viewModel.pendingOrderCount.value > 0) {
            // The count is formatted into the string as text. Closing goes through
            // closeHandleOrderCountTipsView.
            HomeWarnTipsView(
                contentText = stringResource(CommonR.string.handle_order_count_show_tips, viewModel.pendingOrderCount.value.toString()),
                closeIcon = R.drawable.ic_close_svg,
                buttonClick = {
                    viewModel.closeHandleOrderCountTipsView()
                }
            )
        } else if (viewModel.timeoutOrderCount.value > 0 && viewModel.filterBadgeCount.value > 0) {
            // Both counts must be positive, but the text shows filterBadgeCount. For example, a
            // timeout count of 3 with a badge count of 2 displays 2.
            HomeWarnTipsView(
                type = NewHomeWarnTipsViewType.URGENT,
                contentText = stringResource(CommonR.string.timeout_order_count_show_tips, viewModel.filterBadgeCount.value.toString()),
                closeIcon = R.drawable.ic_close_svg,
                buttonClick = {
                    viewModel.closeTimeoutOrderCountTipsView()
                }
            )
        }
    }
}
