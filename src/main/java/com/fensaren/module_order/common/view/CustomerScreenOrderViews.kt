package com.fensaren.module_order.common.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import order.detail.state.OrderDetailState

/*
 * The customer screen's order views under the names the order pages' presentations use.
 */

/**
 * The member page's content while a member is logged in on the new order's customer screen: the
 * order being taken ([cartEmpty]: nothing is in the cart yet, the page shows the empty order).
 */
@Composable
fun getShouldClearMember(state: OrderDetailState, cartEmpty: Boolean) = Screen2Order(state)

/** The customer screen's view of a placed order: the order and its status. */
@Composable
fun screen2Order(orderDetailModel: MutableState<OrderDetailModel?>, status: Any?) {
    val state = remember { OrderDetailState() }
    state.setOrderDetail(orderDetailModel)
    state.setOrderStatus(status?.toString().orEmpty())
    Screen2Order(state)
}
