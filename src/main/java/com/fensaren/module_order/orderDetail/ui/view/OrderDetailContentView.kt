/*
 * Renders two order-detail content states with Compose: sub-orders already placed, and new
 * sub-orders still to confirm. Both read their data from OrderDetailViewModel during composition.
 * When their list is empty they show EmptyOrderView. Otherwise they show an order id line above a
 * pull-to-refresh lazy list. Refresh calls refreshOrderDetail(), and the spinner follows
 * loadState2 being Loading. A snapshotFlow over the scroll position allows the pull gesture only
 * while the list sits at its very top.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.CommonVerticalDashDivider
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view.EmptyOrderView
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import theme.AppColors
import theme.AppTypography

/**
 * Shows the hisSubOrders list. For an order that is both a seat order and a table order it groups
 * dishes by seat number. For any other order it lists each sub-order with a header, its dishes and
 * a dashed vertical line.
 */
@Composable
fun OrderedContentView(
    paddingValues: PaddingValues,
    orderDetailViewModel: OrderDetailViewModel,
) {

    // The value is read during composition, so this function reads it again each time it
    // recomposes.
    val orderDetailModel = orderDetailViewModel.orderDetail.value

    val subOrders = orderDetailModel?.hisSubOrders

    // A null detail model and an empty hisSubOrders list both lead to the empty view.
    if (subOrders.isNullOrEmpty()) {
        EmptyOrderView(
            paddingValues = paddingValues, R.drawable.ic_empty_order,
            stringResource(id = R.string.order_no_yet)
        )
    } else {
        // Starts true so pulling works before the scroll flow emits for the first time.
        val firstItemAtTop = remember { mutableStateOf(true) }
        val listState = rememberLazyListState()

        // The remembered state takes the current Loading check as its refreshing flag, so the
        // indicator spins while loadState2 is Loading.
        val swipeRefreshState = rememberSwipeRefreshState(orderDetailViewModel.loadState2.value == LoadState.Loading)
        LaunchedEffect(listState) {
            // Maps the (index, offset) pair to true only when both are zero. For example, (0, 0)
            // gives true, while (0, 12) and (3, 0) give false. distinctUntilChanged writes the
            // state only when the result flips, not on every scrolled pixel.
            snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
                .map { it.second == 0 && it.first == 0 }
                .distinctUntilChanged()
                .collect { firstItemAtTop.value = it }
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Joins the localized label, a spaced colon and orderIdState.value, so a label "Order"
            // and id 42 give "Order : 42".
            val orderIdText = "${stringResource(id = R.string.order_id)} : ${orderDetailViewModel.orderIdState.value}"

            Text(
                text = orderIdText,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
                    .padding(top = 4.dp, bottom = 4.dp),
                textAlign = TextAlign.Center,
                style = AppTypography.body1.copy(color = AppColors.text)
            )

            // swipeEnabled is false once the list is scrolled, so a downward drag scrolls the list
            // back up instead of starting a refresh.
            SwipeRefresh(
                state = swipeRefreshState,
                onRefresh = {
                    orderDetailViewModel.refreshOrderDetail()
                },
                swipeEnabled = firstItemAtTop.value,
                indicator = { state, refreshTriggerDistance ->
                    SwipeRefreshIndicator(
                        state = state,
                        refreshTriggerDistance = refreshTriggerDistance,
                        contentColor = AppColors.text,
                        backgroundColor = Color.White
                    )
                }
            ) {
                // The box stacks the list and the optional dashed divider. The divider sets its
                // own TopStart alignment and so overrides BottomEnd.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White),
                    contentAlignment = Alignment.BottomEnd
                ) {
                    // Only the scaffold's bottom padding is applied, which keeps the last rows
                    // clear of any bottom bar. The top is already offset by the id line.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding())
                    ) {
                        val isSeaOrder =
                            isSeatOrder(orderDetailViewModel.orderDetail.value) && orderDetailViewModel.isTableOrder.value
                        // 判断类型 是seat 就按照座位号将菜品分组
                        if (isSeaOrder) {

                            // Keys are parsed with toInt() so seats sort numerically: "2", "10",
                            // "9" becomes 2, 9, 10. A key that is not an integer string throws
                            // NumberFormatException.
                            val sortedSeatDishesMap =
                                orderDetailViewModel.seatDishesMap.toList().sortedBy { pair ->
                                    val key = pair.first.toInt()
                                    key
                                }
                            // Each seat adds its own itemsIndexed block, so index restarts at 0
                            // for every seat's dish list.
                            sortedSeatDishesMap.forEach { (seatKey, mutableList) ->
                                itemsIndexed(mutableList) { index, dishItem ->
                                    val showPrice = index == 0
                                    // A sub-order id found in seatList turns on the send-time part
                                    // of the seat header.
                                    val showTime = orderDetailViewModel.seatList.contains(
                                        dishItem.subOrder.id
                                    )
                                    // The seat header with its seat number appears only above that
                                    // seat's first dish.
                                    if (showPrice) {
                                        DishPriceView(
                                            seatNum = seatKey,
                                            showSendTimeView = showTime
                                        )
                                    }
                                    // A row is highlighted only while it equals selectedDish and
                                    // the price dialog is visible. The divider is hidden on the
                                    // last dish: with 3 dishes, index 2 gives 3 != 3, which is
                                    // false.
                                    DishItemView(
                                        dishItem = dishItem.dishItem,
                                        selected = orderDetailViewModel.selectedDish.value == dishItem.dishItem && orderDetailViewModel.priceDialogVisible.value,
                                        showDivider = mutableList.size != index + 1,
                                        onClick = {
                                            orderDetailViewModel.onSeatDishClicked(
                                                dishItem.subOrder.id,
                                                dishItem.dishItem
                                            )
                                        }
                                    )

                                    // The remark is read from the dish's parent sub-order. Blank
                                    // or null remarks render nothing.
                                    val note = dishItem.subOrder.remark
                                    if (!note.isNullOrBlank()) {
                                        ReceiptPrinter(
                                            note,
                                            false
                                        )
                                    }
                                }
                            }
                        } else {
                            // Non-seat path: one lazy item per sub-order, holding its header,
                            // which gets the list index and seatList flag, followed by its dish
                            // list.
                            itemsIndexed(subOrders) { index, orderModel ->
                                val showTime = orderDetailViewModel.seatList.contains(
                                    orderModel.id
                                )
                                SubOrderHeader(
                                    orderDetailViewModel,
                                    orderModel,
                                    index,
                                    showTime
                                )

                                OrderedContentSubOrderDishListView(
                                    subOrder = orderModel,
                                    orderDetailViewModel = orderDetailViewModel
                                )
                            }
                        }

                    }
                    if (!isSeatOrder(orderDetailViewModel.orderDetail.value) || !orderDetailViewModel.isTableOrder.value) {
                        CommonVerticalDashDivider(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(start = 8.5.dp)
                                .width(1.dp)
                                .fillMaxHeight(),
                            color = AppColors.text
                        )
                    }
                }
            }
        }
    }
}


/**
 * Shows newSubOrders waiting for confirmation. Its dish rows are not selectable and have no click
 * handler. The hosting Activity is closed once nothing is left to show.
 */
@Composable
fun ToConfirmContentView(
    paddingValues: PaddingValues,
    orderDetailViewModel: OrderDetailViewModel
) {

    val orderDetailModel = orderDetailViewModel.orderDetail.value

    val newSubOrders = orderDetailModel?.newSubOrders

    val hisSubOrders = orderDetailViewModel.orderDetail.value?.hisSubOrders

    // The cast requires the composable to be hosted directly by an Activity context. Any other
    // context throws ClassCastException.
    val context = LocalContext.current as Activity

    // 如果当前没有待点餐的消息和 已点餐
    if (newSubOrders?.size == 0 && (orderDetailViewModel.orderDetail.value?.status == "CANCELLED" || hisSubOrders?.size == 0)) {
        // Runs when newSubOrders is an empty list, not null, and the order is CANCELLED or
        // hisSubOrders is empty. A null hisSubOrders does not count as empty here.
        context.finish()
    }


    // Composition continues after finish(), so the empty view can still appear while the Activity
    // closes.
    if (newSubOrders.isNullOrEmpty()) {
        EmptyOrderView(
            paddingValues = paddingValues, R.drawable.ic_empty_order,
            stringResource(id = R.string.order_no_yet)
        )
    } else {
        // Same top-of-list tracking as the ordered view: true only at index 0 with offset 0.
        val firstItemAtTop = remember { mutableStateOf(true) }
        val listState = rememberLazyListState()

        // Spinner state follows loadState2 in the same way as in the ordered view.
        val swipeRefreshState = rememberSwipeRefreshState(orderDetailViewModel.loadState2.value == LoadState.Loading)
        LaunchedEffect(listState) {
            snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
                .map { it.second == 0 && it.first == 0 }
                .distinctUntilChanged()
                .collect { firstItemAtTop.value = it }
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val orderIdText = "${stringResource(id = R.string.order_id)} : ${orderDetailViewModel.orderIdState.value}"

            Text(
                text = orderIdText,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp)
                    .padding(top = 4.dp, bottom = 4.dp),
                textAlign = TextAlign.Center,
                style = AppTypography.body1.copy(color = AppColors.text)
            )

            SwipeRefresh(
                state = swipeRefreshState,
                onRefresh = {
                    orderDetailViewModel.refreshOrderDetail()
                },
                swipeEnabled = firstItemAtTop.value,
                indicator = { state, refreshTriggerDistance ->
                    SwipeRefreshIndicator(
                        state = state,
                        refreshTriggerDistance = refreshTriggerDistance,
                        contentColor = AppColors.text,
                        backgroundColor = Color.White
                    )
                }
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = paddingValues.calculateBottomPadding())
                ) {
                    // Items are created by count and fetched by index. The index is passed to
                    // SubOrderHeader along with the extra true argument that the ordered view does
                    // not pass.
                    items(newSubOrders.size) { index ->
                        val subOrderModel = newSubOrders[index]
                        // seatList membership by sub-order id decides whether the header shows the
                        // send time.
                        val showTime = orderDetailViewModel.seatList.contains(
                            subOrderModel.id
                        )
                        SubOrderHeader(
                            orderDetailViewModel,
                            subOrderModel,
                            index,
                            showTime,
                            true
                        )
                        // Dishes are laid out inside the same lazy item as their header, not as
                        // separate lazy items. A null items list shows the header with no dishes,
                        // and the last dish has no divider.
                        subOrderModel.dishesItems.items?.let { amountOrderDetailItemModels ->
                            amountOrderDetailItemModels.forEachIndexed { cellIndex, it ->
                                DishItemView(
                                    dishItem = it,
                                    selected = false,
                                    showDivider = amountOrderDetailItemModels.size != cellIndex + 1
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
