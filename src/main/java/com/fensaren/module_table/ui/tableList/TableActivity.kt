/*
 * Hosts the table list screen in Compose and keeps it in sync with order, websocket and
 * call-waiter events. onCreate registers TableViewModel as a lifecycle observer, sets
 * TableContentView as content, loads data with the routed orderType, refreshes FenveTixViewModel
 * and then starts the event collectors. Checkout-success, table-group, order-update, dine-in and
 * sub-order events reload the table list through TableViewModel. Call-waiter flows instead refresh
 * or update FenveTixViewModel, and ToastManager events are shown against this activity.
 */
package com.fensaren.module_table.ui.tableList

import com.fensaren.module_common.ext.collectWithLifecycle

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_table.view_model.TableViewModel
import app.fenvetix.state.FenveTixState
import dagger.hilt.android.AndroidEntryPoint
import app.events3.OrderEvents
import app.events3.OrderListEvents
import theme.AppColors
import app.common.ui.ToastManager
import app.websocket.AppWebSocketManager

@AndroidEntryPoint
@Route(path = "/module_table/table_activity")
class TableActivity : Hilt_TableActivity() {

    // 这里获取viewModel
    val tableViewModel: TableViewModel by viewModels()

    val fenveTixViewModel: FenveTixViewModel by viewModels()

    @JvmField
    @Autowired
    var orderType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is registered as an observer so it gets this activity's lifecycle
        // callbacks.
        lifecycle.addObserver(tableViewModel)

        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.pageBackground()),
                contentAlignment = Alignment.TopStart
            ) {
                // The composition is set inside this activity, so the local context is this
                // activity and the cast holds.
                val activity = (LocalContext.current as Activity)
                TableContentView(tableViewModel, activity)
            }
        }
        // Runs on every onCreate, so a recreated activity loads its data again.
        tableViewModel.initData(orderType = this.orderType)

        fenveTixViewModel.refresh()

        collectEvent()
    }

    fun collectEvent() {
        collectWithLifecycle(OrderEvents.instance.events) { event ->
            if (event?.event == "event_current_order_checkout_success") {
                tableViewModel.refreshTableList()
            }
        }

        collectWithLifecycle(ToastManager.eventFlow) { event ->
            event.show(context = this@TableActivity)
        }

        collectWithLifecycle(OrderListEvents.instance.refreshEvents) { event ->
            tableViewModel.handleOrderUpdateSocketChanged(event, context = this@TableActivity)
        }

        collectWithLifecycle(tableViewModel.eventState) { }

        collectWithLifecycle(AppWebSocketManager.tableGroupFlow) { event ->
            tableViewModel.refreshTableList()
        }

        collectWithLifecycle(AppWebSocketManager.orderUpdateFlow) { event ->
            tableViewModel.refreshTableList()
        }

        collectWithLifecycle(AppWebSocketManager.dineInOrderFlow) { eventModel ->
            tableViewModel.refreshTableList()
            // The list is reloaded first, then the event's toast is shown for this activity.
            eventModel.toast(context = this@TableActivity)
        }

        collectWithLifecycle(AppWebSocketManager.subOrderFlow) { event ->
            tableViewModel.refreshTableList()
        }

        collectWithLifecycle(AppWebSocketManager.fenveTixNotifyFlow) { eventModel ->
            // 刷新数据。
            fenveTixViewModel.refresh()
        }

        collectWithLifecycle(AppWebSocketManager.fenveTixHandleFlow) {
            // The refresh is issued before the state reload, in that order, on every handle event.
            fenveTixViewModel.refresh()
            // 刷新数据。
            fenveTixViewModel.reloadFenveTixState()
        }

        collectWithLifecycle(FenveTixState.events) { event ->
            if (event.event == "call_waiter_update_record") {
                // The string template turns a null payload into the text "null" rather than
                // skipping the update.
                fenveTixViewModel.updateRecord("${event.data}")
            }
        }
    }
}
