/*
 * Shows a drawer listing the bills of one order, with a footer built from the order detail data.
 * BillListViewModel holds the bill list and loads it by order id. Bills load while the drawer is
 * visible and the id is non-empty. A coroutine also collects OrderOperationViewModel events and
 * reloads bills for the order id carried by a finish event.
 */
package com.fensaren.module_order_list.detail.ui.view.drawerView

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.module_common.ui.view.Drawer
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.bill.view_model.BillListViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.instore.footer.GalneVelDetailDrawerFooter
import bill.BillList
import theme.AppColors2

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 账单详情
 */
@Composable
fun BillDetailDrawer(
    visible: Boolean,
    orderId: String,
    onDismissRequest: () -> Unit,
    orderDetailFooterData: OrderDetailV4,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the loaded list
    // survives recomposition.
    val viewModel: BillListViewModel = viewModel()
    val orderOperationViewModel: OrderOperationViewModel = viewModel()

    val scope = rememberCoroutineScope()
    // Kept in state so that both onDispose and the dismiss callback cancel the same collector job.
    var eventJob by remember { mutableStateOf<Job?>(null) }
    // 收到结束订单详情页事件时，按事件携带的订单号刷新账单
    DisposableEffect(visible) {
        // Runs on first composition and again on every change of visible, even to false. The
        // previous collector is disposed first, so only one collector is active at a time.
        eventJob = scope.launch {
            orderOperationViewModel.eventFlow.collect { eventModel ->
                if (eventModel != null) {
                    if (eventModel.event == "event_finish_order_detail_page") {
                        eventModel.data.apply {
                            // Only a String payload is treated as an order id; payloads of any
                            // other type are ignored.
                            if (this is String) {
                                viewModel.getBillListByOrderId(this.toString())
                            }
                        }
                    }
                }
            }
        }
        onDispose {
            eventJob?.cancel()
        }
    }
    // Keyed on both values, so reopening the drawer or changing the order id reloads; a hidden
    // drawer or an empty id loads nothing.
    LaunchedEffect(visible, orderId) {
        if (orderId.isNotEmpty() && visible) viewModel.getBillListByOrderId(orderId)
    }

    // Dismissing cancels the event collector; the effect is keyed on visibility, so it is
    // relaunched when the drawer is shown again.
    Drawer(visible = visible, onDismissRequest = {
        eventJob?.cancel()
        onDismissRequest.invoke()
    }, title = stringResource(R.string.bill_details), footer = {
        GalneVelDetailDrawerFooter(orderDetailFooterData)
    }) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.backgroundColor()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BillList(viewModel.billList)
        }
    }


}
