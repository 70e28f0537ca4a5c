/*
 * Shows the common ordering screen as a Compose page in a Hilt entry-point fragment registered
 * under an ARouter path, and routes outside events into CommonOrderViewModel. collectEvents starts
 * four coroutine collectors (toast-manager events, websocket strings, auth events and secondary
 * CRM events), and each one turns matching events into view-model calls. Each collector logs any
 * exception from its handler instead of rethrowing it. Barcode scanner input goes to the view
 * model's CRM scan handler while the fragment is resumed and is ignored while it is paused.
 * Activity results for request code 1 are passed on as scan-pay results, and onViewReady starts
 * the page with a forced data update before selecting a tab.
 */
package com.fensaren.module_order.common_order

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.common.ui.SecondaryEventHolder
import app.common.ui.ToastManager
import app.common.util.ToastHelper
import app.debug.DebugFlags
import app.log.LogUtils
import app.websocket.AppWebSocketManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.project_common.net.AuthManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
@Route(path = "/module_order/common_order_fragment")
class CommonOrderFragment : Hilt_CommonOrderFragment() {

    /**
     * Scoped to this fragment by viewModels(), so every collector, the scanner callback and the
     * lifecycle overrides below act on the same view-model instance.
     */
    private val viewModel: CommonOrderViewModel by viewModels()

    private fun registerScanGunListener() {
        // Each scan's raw value goes to the CRM scan handler; the scan type is not used. The same
        // registration runs from collectEvents and from onResume, so the listener is reinstated
        // after onPause has replaced it.
        ScanGunManager.setListener(object : ScanGunManager.ScanListener {
            override fun onScanCompleted(
                value: String,
                type: ScanGunManager.ScanType
            ) {
                viewModel.handleCrmScan(value)
            }
        })
    }

    @Composable
    override fun SetContent() {
        // isAlwaysShow is passed as true on every composition.
        CommonOrderPage(
            isAlwaysShow = true
        )
    }

    override fun collectEvents() {
        super.collectEvents()
        // Registered here as well as in onResume, so scans are handled as soon as events are being
        // collected.
        registerScanGunListener()
        // This collector and the websocket one run in the view lifecycle scope, so they are
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            ToastManager.eventFlow.collect { value ->
                // Trace every collected value in debug builds
                if (DebugFlags.isDebug()) {
                    val event = value.event ?: ""
                    LogUtils.log(
                        "DEBUG.collected",
                        "<-- collected $event in ${LogUtils.getStackTrace()}",
                        debugOnly = true
                    )
                }
                try {
                    // On a resume event, a negative balance is clamped to zero before the dish
                    // info is reloaded; for example -5 becomes 0, while 3 is left as it is.
                    if (value.event == "main_event_resume_data") {
                        if (viewModel
                                .getBalanceState()
                                .value < 0
                        ) {
                            viewModel
                                .getBalanceState()
                                .value = 0
                        }
                        viewModel
                            .getDishesInfoList()
                    }
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value.javaClass.simpleName ?: "null"),
                            "data2" to value.event,
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            AppWebSocketManager.getStringEventFlow().collect { value ->
                // Trace every collected value in debug builds
                if (DebugFlags.isDebug()) {
                    LogUtils.log(
                        "DEBUG.collected",
                        "<-- collected $value in ${LogUtils.getStackTrace()}",
                        debugOnly = true
                    )
                }
                try {
                    // In read-only mode the loading and refreshing flags are left alone. Otherwise
                    // loading is true only for "dish_list_need_update", so any other string,
                    // including the auto-update one, clears it, and refreshing is always cleared.
                    if (!viewModel.isReadOnly()) {
                        viewModel.setLoading(
                            isLoading = value == "dish_list_need_update"
                        )
                        viewModel.setRefreshing(
                            isRefreshing = false
                        )
                    }
                    // An auto-update string dismisses the loading dialog and then requests a
                    // dish-data update with isForce set to false.
                    if (value == "dish_list_auto_update") {
                        ToastHelper.dismissLoading()
                        viewModel.forceUpdateDishData(
                            isForce = false
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value.javaClass.simpleName ?: "null"),
                            "data2" to value,
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                }
            }
        }
        // Valid token
        lifecycleScope.launch {
            // This collector and the secondary-event one use the fragment's lifecycleScope rather
            // than the view's, so they keep running until the fragment itself is destroyed. Only
            // the "token_valid" event triggers a dish-data update, again with isForce set to
            // false.
            AuthManager.getEventFlow().collect { value ->
                // Trace every collected value in debug builds
                if (DebugFlags.isDebug()) {
                    LogUtils.log(
                        "DEBUG.collected",
                        "<-- collected ${value.toString()} in ${LogUtils.getStackTrace()}",
                        debugOnly = true
                    )
                }
                try {
                    if (value.event == "token_valid") {
                        viewModel.forceUpdateDishData(
                            isForce = false
                        )
                    }
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value.javaClass.simpleName ?: "null"),
                            "data2" to value.toString(),
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                }
            }
        }

        lifecycleScope.launch {
            SecondaryEventHolder.eventFlow.collect { value ->
                // Trace every collected value in debug builds
                if (DebugFlags.isDebug()) {
                    val event = value.event ?: ""
                    LogUtils.log(
                        "DEBUG.collected",
                        "<-- collected $event in ${LogUtils.getStackTrace()}",
                        debugOnly = true
                    )
                }
                try {
                    val model = value
                    // Every branch of this when, including else, reacts to the event, so any
                    // secondary event that is not listed still changes customer state.
                    when (model.event) {
                        "crm_event_scan_customer_result_2" -> {
                            // The search panel is hidden before the scanned code is handed to the
                            // same handler the scanner listener uses.
                            viewModel.getOrderPrintQueue().getCustomerSearch().setVisible(false)
                            viewModel
                                .handleCrmScan(scanCodeNumber = model.data)
                        }

                        "crm_event_delete_customer_2" -> {
                            // Deleting the customer resets it to an empty CustomerModel and clears
                            // the dining-people count to null.
                            viewModel.getOrderPrintQueue().getCustomerSearch().setVisible(false)
                            viewModel
                                .getOrderPrintQueue()
                                .getCustomerState()
                                .value = CustomerModel()
                            viewModel
                                .getPeopleDiningNumberState()
                                .value = null
                        }

                        "crm_event_nfc_card_number_2" -> {
                            val data = model.data
                            // The number is written only when the payload is a String. The cast to
                            // MutableState<String> is unchecked and fails at runtime if the state
                            // has a different type; the catch below logs that failure.
                            if (data is String) {
                                (viewModel
                                    .getOrderPrintQueue()
                                    .getCustomerSearch()
                                    .getInputState()
                                    .getNfcCardNumber() as MutableState<String>)
                                    .value = data
                            }
                        }

                        "crm_event_login_customer" -> {
                            // A login event binds the customer without hiding the search panel,
                            // and a payload of any other type is ignored.
                            if (model.data is CustomerModel) {
                                viewModel
                                    .bindCustomer(model.data as CustomerModel)
                            }
                        }

                        "crm_event_choose_customer_2" -> {
                            // The panel is hidden only for a non-null payload, and the customer is
                            // bound only when that payload is a CustomerModel; a null payload does
                            // nothing.
                            if (model.data != null) {
                                viewModel.getOrderPrintQueue().getCustomerSearch().setVisible(false)
                                if (model.data is CustomerModel) {
                                    viewModel
                                        .bindCustomer(model.data as CustomerModel)
                                }
                            }
                        }

                        else -> {
                            // Any unmatched event hides the search panel and resets the customer
                            // to an empty model, without touching the dining-people count.
                            viewModel.getOrderPrintQueue().getCustomerSearch().setVisible(false)
                            viewModel
                                .getOrderPrintQueue()
                                .getCustomerState()
                                .value = CustomerModel()
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value.javaClass.simpleName ?: "null"),
                            "data2" to value.event,
                            "stackTrace" to LogUtils.getStackTrace()
                        )
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK and a non-null intent reaches the scan-pay handler;
        // cancelled or empty results are dropped.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val returnedData = data
                viewModel
                    .handleCommonScanPay(returnedData)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // While paused, the scanner listener is replaced by one that ignores every scan, so scans
        // do not reach the view model until onResume registers the real listener again.
        ScanGunManager.setListener(object : ScanGunManager.ScanListener {
            override fun onScanCompleted(
                value: String,
                type: ScanGunManager.ScanType
            ) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        registerScanGunListener()
    }

    protected override fun onViewReady() {
        super.onViewReady()
        // The page is initialised with isForceUpdateData set to true, and only then is tab 2
        // selected on the print queue.
        viewModel
            .initPage(
                EmptyPlaceOrderParamsModel(
                    isForceUpdateData = true
                )
            )
        viewModel
            .getOrderPrintQueue()
            .selectTab(2)
    }
}
