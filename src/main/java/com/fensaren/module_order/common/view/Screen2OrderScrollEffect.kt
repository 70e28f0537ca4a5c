/*
 * Scrolls an order list to a requested row once, treating OrderDetailState.selectedIndex as a
 * one-shot request.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import order.detail.state.OrderDetailState

/**
 * 副作用：滚动
 */
@Composable
 fun Screen2OrderScrollEffect(listState: LazyListState, orderDetailState: OrderDetailState) {
    LaunchedEffect(orderDetailState.selectedIndex) {
        if (orderDetailState.selectedIndex < 0) return@LaunchedEffect
        listState.scrollToItem(orderDetailState.selectedIndex)
        // Setting -1 marks the request handled; for example, 5 scrolls to row 5 and then resets.
        orderDetailState.selectedIndex = -1
    }
}
