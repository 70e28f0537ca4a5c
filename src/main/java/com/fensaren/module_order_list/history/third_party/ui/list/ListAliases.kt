package com.fensaren.module_order_list.history.third_party.ui.list

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel

/*
 * The delivery detail view model under the names the third-party history list uses.
 */

internal val DeliveryOrderDetailViewModel.detailIndexState: MutableState<Int>
    get() = detailIndex

internal fun DeliveryOrderDetailViewModel.loadOrderDetail(orderId: String) = getDeliveryOrderDetail(orderId)

/** A width given in dp as a plain number (the list's column widths). */
internal fun Modifier.width(width: Float): Modifier = width(width.dp)

/** Pull to refresh over the list; pulling works only while the list is scrolled to its top ([atTop]). */
@androidx.compose.runtime.Composable
internal fun SwipeRefresh(
    swipeRefreshState: com.google.accompanist.swiperefresh.SwipeRefreshState,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    atTop: Boolean = true,
    indicator: @androidx.compose.runtime.Composable (com.google.accompanist.swiperefresh.SwipeRefreshState, androidx.compose.ui.unit.Dp) -> Unit,
    content: @androidx.compose.runtime.Composable () -> Unit,
) {
    com.google.accompanist.swiperefresh.SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = onRefresh,
        modifier = modifier,
        swipeEnabled = atTop,
        indicator = indicator,
        content = content,
    )
}
