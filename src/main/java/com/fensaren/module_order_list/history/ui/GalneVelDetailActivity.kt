/*
 * Serves as the order detail screen opened through the router path, with the order id and customer
 * set on its fields before use. On create it resets the bill, turns calculator input off, loads
 * the refund permission and the order, and lets the operation view model react to the detail view
 * model's events. The content draws the detail panel over a tappable mask, then the teleport
 * overlay and the shared loading, toast and dialog hosts. It also reloads the order whenever the
 * history event bus reports a refresh.
 */
package com.fensaren.module_order_list.history.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.ui.view.CommonLoadingViewForMainEvent
import com.fensaren.module_common.ui.view.CommonToastForMainEvent
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import com.fensaren.module_order.OrderRecordTeleportView
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import dagger.hilt.android.AndroidEntryPoint
import event.history.HistoryEventBus
import teleport.TeleportManager
import theme.AppColors2
import kotlinx.coroutines.launch

@Route(path = "/module_order_list/path_order_detail")
@AndroidEntryPoint
class GalneVelDetailActivity : Hilt_GalneVelDetailActivity() {

    /**
     * Set by the generated injector from the intent's serializable "customer" extra, so it is null
     * when that extra is missing.
     */
    @JvmField
    @Autowired(name = "customer")
    var customer: CustomerModel? = null

    /**
     * Set from the "order_id" string extra, keeping this default when the extra is absent.
     */
    @JvmField
    @Autowired(name = "order_id")
    var orderId = ""

    val orderOperationViewModel: OrderOperationViewModel by viewModels()
    val orderDetailViewModel: OrderDetailViewModel by viewModels()
    val billViewModel: BillViewModel by viewModels()
    val calculatorViewModel: CalculatorViewModel by viewModels()

    /**
     * One TeleportManager instance, read by both the detail view and the record overlay so they
     * share it.
     */
    val state = mutableStateOf(TeleportManager())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExitAnimClose()

        billViewModel.initBill()
        calculatorViewModel.initInputEnabled()
        // Called after initInputEnabled so that the disabled state is the one left in place.
        calculatorViewModel.setInputEnabled(false)
        orderDetailViewModel.initData()
        orderDetailViewModel.getRefundPermission()
        // Both table flags are true here and in the refresh handler below, so the first load and
        // each reload are requested the same way.
        orderDetailViewModel.loadOrderDetail(orderId = orderId, needInitTable = true, needRefreshTable = true)

        orderOperationViewModel.collectEvents(orderDetailViewModel, this)

        setContent {
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(AppColors2.maskColor())
                    // Tapping outside the detail panel closes the page
                    .clickableNoIndication {
                        // The mask fills the width behind the panel, so a tap that lands outside
                        // the panel closes the screen.
                        finish()
                    },
                contentAlignment = Alignment.TopEnd
            ) {
                // Sits at the top-end corner of the mask, and its back action closes the screen
                // the same way a tap on the mask does.
                GalneVelDetailView(
                    teleportManager = state.value,
                    onBack = {
                        finish()
                    },
                )
            }
            // Emitted after the Box, so the overlay is drawn above the detail panel.
            OrderRecordTeleportView(
                state.value
            )

            // These hosts come last so loading, toasts and dialogs appear above everything else on
            // screen.
            CommonLoadingViewForMainEvent()

            CommonToastForMainEvent()

            NewCommonDialogForMainEvent()
        }
        // Tied to lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch {
            // Reload the order whenever the history list asks for a refresh
            HistoryEventBus.eventFlow.collect {
                // A null emission or any other event name matches no branch and is ignored.
                when (it?.event) {
                    "event_refresh_history_list", "event_refresh_history_list_select_detail" -> {
                        orderDetailViewModel.loadOrderDetail(orderId = orderId, needInitTable = true, needRefreshTable = true)
                    }
                }
            }
        }
    }

}
