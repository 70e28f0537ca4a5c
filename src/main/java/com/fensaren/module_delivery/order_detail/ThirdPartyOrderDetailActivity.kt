/*
 * Shows one order's detail in a Compose drawer, backed by two activity-scoped view models: one for
 * the detail and one for the order list. onCreate builds the UI first, then resets the detail
 * state and loads the page for orderId. onNewIntent repeats that reset and load with the orderId
 * from the new intent. A drawer refresh and the layer view's callback both emit a
 * "main_event_refresh_order" event on the shared ToastManager flow, and both can hide the drawer.
 */
package com.fensaren.module_delivery.order_detail

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.common.ui.ToastManager
import app.order.drawer.OnlineOrderDetailDrawer
import orderlayer.DeliveryOrderDetailLayerView
import delivery.status.OrderActionText
import kotlinx.coroutines.launch

/**
 * 第三方订单详情页
 */
@AndroidEntryPoint
@Route(path = "/module_delivery/delivery_order_detail")
class ThirdPartyOrderDetailActivity : Hilt_ThirdPartyOrderDetailActivity() {
    @Autowired
    @JvmField
    var orderId: String? = null

    /**
     * viewModels() scopes both to this activity, so they survive configuration changes. The list
     * view model is only handed to the layer view.
     */
    val orderListViewModel: DeliveryOrderListViewModel by viewModels()
    val orderDetailViewModel: DeliveryOrderDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()

        setContent {
            // remember keeps this flag across recompositions but not across activity recreation.
            // Here it is only ever set to false.
            val (visible, setVisible) = remember { mutableStateOf(true) }
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {

                OnlineOrderDetailDrawer(
                    visible = visible,
                    onDismiss = { setVisible(false) },
                    orderDetailVO = orderDetailViewModel.orderDetailState.value,
                    onBack = {
                        finish()
                    },
                    refreshData = {
                        orderDetailViewModel.refreshPage(orderId ?: "") {
                            // This is read inside the completion lambda, so it sees the order
                            // after the refresh.
                            val order = orderDetailViewModel.orderDetailState.value
                            if (order != null) {
                                // hide the drawer once the order has no actionable status left
                                if (OrderActionText.getStatusStringRes(order.status, order.deliveryMethod, order.platform) == 0) {
                                    setVisible(false)
                                }
                            }
                        }

                        lifecycleScope.launch { ToastManager.eventFlow.emit(EventModel("main_event_refresh_order")) }
                    }
                )


            // Its trailing lambda hides the drawer without checking the order's status, unlike the
            // refresh path.
            DeliveryOrderDetailLayerView(
                orderListViewModel,
                orderDetailViewModel,
            ) {
                    setVisible(false)
                    // emit suspends, so it runs in lifecycleScope and is cancelled if the activity
                    // is destroyed first.
                    lifecycleScope.launch {
                        ToastManager.eventFlow.emit(
                            EventModel("main_event_refresh_order"))
                    }
            }

                // Later children of a Box draw above earlier ones, so these three sit on top of
                // the drawer and layer.
                CommonLoadingViewForMainEvent()
                CommonToastForMainEvent()
                NewCommonDialogForMainEvent()
            }
        }

        // Resetting before initPage keeps state from an earlier order from carrying into the new
        // load.
        orderDetailViewModel.resetState(false)
        orderDetailViewModel.initPage(orderId ?: "")
    }

    /**
     * Resets and reloads the detail when a new intent reaches this activity, reading the orderId
     * from that intent. A null intent leaves the current state as it is.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        // A missing extra makes orderId null, so initPage receives an empty string.
        orderId = intent.getStringExtra("orderId")

        orderDetailViewModel.resetState(false)
        orderDetailViewModel.initPage(orderId ?: "")
    }
}
