/*
 * Shows one online order's detail as a drawer over an operation layer, both driven by a detail
 * view model and an operation view model scoped to this activity. The order ID arrives as a routed
 * extra in orderId. onCreate composes the UI, then resets and loads the detail, initializes
 * operations and starts collecting global order events. A new intent swaps the order ID and
 * reloads. Three triggers refresh the detail and finish the activity once its status reads
 * completed: closing the drawer, a successful operation in the layer, and a checkout-success
 * event.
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
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import dagger.hilt.android.AndroidEntryPoint
import app.events3.OrderEvents
import app.log.LogUtils
import app.order.drawer.OnlineOrderDetailDrawer
import layer.orderPinOnlineOrderLayerView
import debug.DebugFlags
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Route(path = "/module_delivery/orderpin_online_order_detail")
class OrderPinOnlineOrderDetailActivity : Hilt_OrderPinOnlineOrderDetailActivity() {

    /**
     * Set from the "orderId" extra by the routing injector and again in onNewIntent; a null value
     * is passed on as an empty string to every view model call.
     */
    @Autowired
    @JvmField
    var orderId: String? = null

    val orderDetailViewModel: DeliveryOrderDetailViewModel by viewModels()
    val operationViewModel: DeliveryOrderOperationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()

        setContent {
            // The drawer starts open. Both the drawer's dismiss callback and the layer's detail
            // click close it, and nothing here reopens it.
            val (isDrawerOpen, setDrawerOpen) = remember { mutableStateOf(true) }

            // Gates the shared loading, toast and dialog hosts; onClickBack clears it before
            // finish, so those hosts leave the composition as the activity closes.
            val (isCommonInit, setCommonInit) = remember { mutableStateOf(true) }

            Box(modifier = Modifier.fillMaxSize()) {
                OnlineOrderDetailDrawer(
                    isDrawerOpen,
                    { setDrawerOpen(false) },
                    orderDetailViewModel.orderDetailState.value,
                    onClickBack = {
                        setCommonInit(false)
                        finish()
                    },
                    onClose = {
                        orderDetailViewModel.refreshOrderDetail(orderId ?: "") {
                            // The refresh callback checks the newly loaded status with an exact
                            // match, so any other value, or a null detail, keeps the page open.
                            if (orderDetailViewModel.orderDetailState.value?.status == "completed") {
                                finish()
                            }
                        }
                    }
                )
                orderPinOnlineOrderLayerView(
                    operationViewModel,
                    orderDetailViewModel,
                    onClickDetail = {
                        setDrawerOpen(false)
                    },
                    onSuccess = {
                        orderDetailViewModel.refreshOrderDetail(orderId ?: "") {
                            if (orderDetailViewModel.orderDetailState.value?.status == "completed") {
                                finish()
                            }
                        }
                    }
                )

                if (isCommonInit) {
                    CommonLoadingViewForMainEvent()
                    CommonToastForMainEvent()
                    NewCommonDialogForMainEvent()
                }
            }
        }

        // resetDetail(true) comes before initPage here and in onNewIntent, so both entry points
        // prepare the detail view model in the same order.
        orderDetailViewModel.resetDetail(true)
        orderDetailViewModel.initPage(orderId ?: "")

        operationViewModel.initData()

        // Called once per onCreate; the collection runs in lifecycleScope and is cancelled with
        // it.
        collectEvent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent != null) {
            // The extra is read directly, so an intent without "orderId" sets the field to null
            // and the reload runs with an empty ID.
            orderId = intent.getStringExtra("orderId")
            orderDetailViewModel.resetDetail(true)
            orderDetailViewModel.initPage(orderId ?: "")
        }
    }

    fun collectEvent() {
        val events = OrderEvents.events
        lifecycleScope.launch {
            events.collect { value ->
                if (DebugFlags.isDebug()) {
                    // Events that are not EventModel are logged by toString; an EventModel with no
                    // event name logs an empty name.
                    val eventName = if (value is EventModel) value.event ?: "" else value.toString()
                    LogUtils.log(
                        "DEBUG.collected",
                        "<-- collected $eventName in ${LogUtils.stackTrace()}",
                        debugOnly = true
                    )
                }
                // A failing refresh is logged rather than rethrown, so collection keeps running
                // for later events.
                try {
                    // Reload the order after checkout and close the page once it is completed
                    if (value != null && value.event == "event_current_order_checkout_success") {
                        orderDetailViewModel.refreshOrderDetail(orderId ?: "") {
                            if (orderDetailViewModel.orderDetailState.value?.status == "completed") {
                                finish()
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value?.javaClass?.simpleName ?: "null"),
                            "data2" to if (value is EventModel) value.event else value.toString(),
                            "stackTrace" to LogUtils.stackTrace()
                        )
                    )
                }
            }
        }
    }
}
