package com.fensaren.module_order_list.history.in_store.ui.list

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

/*
 * The detail view models and row views under the names the in-store history list uses.
 */

internal val OrderDetailViewModel.detailIndexState: MutableState<Int>
    get() = getDetailIndexState()

internal val OrderDetailViewModel.orderStatusText: MutableState<String>
    get() = getOrderStatusText()

internal val DeliveryOrderDetailViewModel.detailIndexState: MutableState<Int>
    get() = detailIndex

internal fun DeliveryOrderDetailViewModel.loadDetail(orderId: String) = getDeliveryOrderDetail(orderId)

/** One row of the in-store history list. */
@Composable
fun OrderItemModel.orderHistoryItemView(index: Int, scrollState: ScrollState) {
    orderHistoryItemView(this, index, scrollState)
}

/** The column headers of the in-store history list. */
@Composable
fun OrderHistoryListHeader(scrollState: ScrollState, viewModel: OrderDetailViewModel) {
    OrderHistoryListHeaderView(scrollState, viewModel)
}

/**
 * Loads the detail of a history row: [isTakeOut] (a history order, loaded as a v4 order) and
 * [showLoading] (refresh shown as loading) are initPage's isV4Order / isMButtonRefresh.
 */
internal fun OrderDetailViewModel.initPage(isCheckout: Boolean, orderId: String, isTakeOut: Boolean, showLoading: Boolean) =
    initPage(isCheckout, orderId, isV4Order = isTakeOut, isMButtonRefresh = showLoading)
