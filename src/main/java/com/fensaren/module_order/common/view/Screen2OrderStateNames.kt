package com.fensaren.module_order.common.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order.common.model.ShopCartModel
import order.detail.state.OrderDetailState

/*
 * The customer screen's order state (OrderDetailState) read as properties by the second-screen order view.
 */

val OrderDetailState.isLoading: Boolean get() = isLoading()
val OrderDetailState.isRefreshing: Boolean get() = isRefreshing()
val OrderDetailState.isEnabled: Boolean get() = isEnabled()
val OrderDetailState.orderNumber: String get() = getOrderNumber()
/** The order's type ("in-store", "take-away", ...), kept in the state's phone slot. */
val OrderDetailState.phone: String get() = getPhone()
val OrderDetailState.orderStatus: String get() = getOrderStatus()
var OrderDetailState.selectedIndex: Int
    get() = getSelectedIndex()
    set(value) = setSelectedIndex(value)
val OrderDetailState.cartItems: SnapshotStateList<ShopCartModel> get() = getCartItems()
val OrderDetailState.orderDetail: MutableState<OrderDetailModel?> get() = getOrderDetail()
val OrderDetailState.showDialog: MutableState<Boolean> get() = getShowDialog()
val OrderDetailState.isSelectAll: MutableState<Boolean> get() = isSelectAll()

/** Scrolls the second screen's order list to the picked line, then clears the pick (as the composable effect does). */
suspend fun kotlinx.coroutines.CoroutineScope.Screen2OrderScrollEffect(
    listState: androidx.compose.foundation.lazy.LazyListState,
    orderDetailState: OrderDetailState,
) {
    listState.scrollToItem(orderDetailState.selectedIndex)
    orderDetailState.selectedIndex = -1
}
