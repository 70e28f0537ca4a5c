/*
 * Shows the bar tab list on the main window and drives a customer-facing page on each available
 * secondary display, chosen by the bar tab view model's payment step. onCreate registers the bar
 * tab view model for lifecycle events, composes the list and the display pages, starts the page,
 * then starts collecting events; every resume reloads the list. Customer search and registration
 * on the login page go through the CRM view model, and any customer it returns is handed to the
 * bar tab view model. Websocket bar tab updates and bill events from a shared event flow update
 * the list and move the payment step.
 */
package com.fensaren.module_table.bar_tab

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_checkout.ui.view.screen2.Screen2BillSuccessState
import com.fensaren.module_checkout.ui.view.screen2.billSuccess
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_table.bar_tab.ui.page.BarTabListPage
import app.common.ui.CommonToastState
import app.common.ui.ConfirmDialogParams
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import app.debug.DebugFlags
import app.log.LogUtils
import app.ui.screen2.IdleImagePage
import app.ui.screen2.MemberLoginPage
import app.ui.screen22.BarTabMember
import app.ui.screen22.SwipeCard
import app.websocket.AppWebSocketManager
import kotlinx.coroutines.launch

/**
 * ARouter can open this screen by this path without a direct class reference.
 */
@Route(path = "/module_table/bar_tab_list_activity")
class BarTabListActivity : Hilt_BarTabListActivity() {

    /**
     * Both view models are scoped to this activity, so their state outlives configuration changes.
     */
    val crmViewModel: CRMViewModel by viewModels()
    val barTabViewModel: BarTabListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model receives this activity's lifecycle events from here on.
        lifecycle.addObserver(barTabViewModel)
        setContent {
            // finish() is passed as the page's close callback.
            BarTabListPage() { finish() }
            PresentationView()
        }
        // Runs after setContent; composables reading the view model's state recompose once
        // initPage fills it.
        barTabViewModel.initPage()
        collectEvent()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so returning from another
        // screen shows a fresh list.
        barTabViewModel.refreshBarTabListAsync()
    }

    @Composable
    fun PresentationView() {
        // Only models marked available get a presentation, placed on their displayId with the
        // model's cart text size.
        barTabViewModel.cdsModels.forEach { model ->
            if (model.isAvaliable) {
                initPresentation(model.displayId, DisplaySetting(model.cartTextDisplaySize)) {
                    Box(Modifier.fillMaxSize()) {
                        // Secondary screen content follows the current payment step
                        when (barTabViewModel.payProgress.currentStep()) {
                            0 -> IdleImagePage(barTabViewModel.payProgress, model.images, barTabViewModel.shopName.value)
                            1 -> MemberLoginPage(
                                model.displayMemberInfo,
                                model.leftImages,
                                barTabViewModel.customerPanel,
                                { BarTabMember(barTabViewModel.customerHolder.currentCustomer().value.name) },
                                { loginInput ->
                                    crmViewModel.searchCustomer(loginInput, {
                                        // A customer found by the typed input becomes the selected
                                        // customer for this tab.
                                        barTabViewModel.onCustomerSelected(it)
                                    })
                                },
                                { formData, clearFormAndWarn ->
                                    val input = formData.phoneNumber
                                    // On success the entered phone number is searched so the
                                    // customer just registered gets selected. On a repeated phone
                                    // the dialog offers the number: confirm selects the existing
                                    // customer, while cancel or dismiss clears the form. Other
                                    // errors show the string for resource id res.
                                    crmViewModel.submitPayment(
                                        formData,
                                        { crmViewModel.searchCustomer(input, { barTabViewModel.onCustomerSelected(it) }) },
                                        { e, res ->
                                            if (e is RepeatPhoneErrorException) CommonToastState.showConfirmDialog(
                                                ConfirmDialogParams(
                                                    content = input,
                                                    subContent = "",
                                                    arrangement = Screen2TinyButtonArrangement.Horizontal,
                                                    onConfirmClick = { crmViewModel.searchCustomer(input, { barTabViewModel.onCustomerSelected(it) }) },
                                                    onCancelClick = { clearFormAndWarn() },
                                                    onDismiss = { clearFormAndWarn() }
                                                )
                                            )
                                            else CommonToastState.displayToast(StringResUtils.getStringResource(res))
                                        }
                                    )
                                },
                                barTabViewModel.shopName.value
                            )
                            2 -> SwipeCard(barTabViewModel.preAuthAmount.value)
                            3 -> {
                                billSuccess(barTabViewModel.orderDetailState)
                                // The order detail is requested whenever this branch composes,
                                // using the current order number; its completion callback does
                                // nothing.
                                barTabViewModel.orderDetailState.orderNo().value.let { number -> barTabViewModel.loadOrderDetail(number) {} }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Each collect suspends until lifecycleScope is cancelled when the activity is destroyed, so
     * every flow gets its own launch.
     */
    fun collectEvent() {
        // A bar tab changed elsewhere (OrderPin:BarTab:Update): the list loads again.
        lifecycleScope.launch {
            AppWebSocketManager.barTabFlow.collect(OrderPinUpdateCollector(barTabViewModel))
        }
        lifecycleScope.launch {
            ToastManager.eventFlow.collect { eventData ->
                if (DebugFlags.isEnabled()) {
                    LogUtils.log(
                        "DEBUG.collected",
                        "<-- collected ${if (eventData is EventModel) (eventData.event ?: "") else eventData.toString()} in ${LogUtils.buildCallStack()}",
                        debugOnly = true
                    )
                }

                try {
                    // An event that is not an EventModel makes this cast throw. The catch below
                    // logs it, and collection goes on with the next event.
                    if ((eventData as EventModel).event == "main_event_close_bill_success") {
                        barTabViewModel.payProgress.setStep(0)
                    } else if (eventData.event == "main_event_bill_success" && eventData.data is Screen2BillSuccessState) {
                        (eventData.data as Screen2BillSuccessState).copyTo(barTabViewModel.orderDetailState)
                        // The success page starts from a countdown of 10, set before step 3 makes
                        // it visible.
                        barTabViewModel.orderDetailState.countdown().value = 10
                        barTabViewModel.payProgress.setStep(3)
                    }
                } catch (e: Exception) {
                    // For non-EventModel data, data2 falls back to its toString.
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (eventData?.javaClass?.simpleName ?: "null"),
                            "data2" to if (eventData is EventModel) eventData.event else eventData.toString(),
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
    }


}
