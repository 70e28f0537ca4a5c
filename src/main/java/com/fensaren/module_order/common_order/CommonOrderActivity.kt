/*
 * Hosts the order-taking screen and keeps its three activity-scoped view models in step with
 * hardware input, other screens and customer-facing displays. Once the routed order parameters are
 * present, onCreate sets the main page and the per-display presentation as content, seeds the view
 * models from the parameters, then starts scan-gun listening and the event-bus subscriptions. Key
 * events are filtered in dispatchKeyEvent and passed on to ScanGunManager, whose listener is set
 * again on restart and resume and released on destroy. Customer changes from scans, registration
 * or bus events are written to both the order and order-detail view models.
 */
package com.fensaren.module_order.common_order

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import cdsdata.CdsRepository
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view.getShouldClearMember
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import debugmode.DebugMode
import dishbus.DishEventBus
import eventbus.CdsEventBus
import eventbus.CrmEventBus
import eventbus.DialogBus
import eventbus.DialogModel
import eventbus.MainEventBus
import helper.DishListSync
import helper.StringProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import logging.Logger
import screenpages.MemberView
import screenpages.OnlyImagePage
import screenwidgets.SetDynamicContentForShowPage
import screenwidgets.SetDynamicFooterForShowPage
import screenwidgets.SetDynamicOverlayForShowPage

@Route(path = "/module_order/common_order")
@AndroidEntryPoint
class CommonOrderActivity(
    @Autowired(name = "params")
    @JvmField
    var orderParams: EmptyPlaceOrderParamsModel? = null
) : Hilt_CommonOrderActivity() {

    /**
     * The three view models are scoped to this activity, so the composables, the member-view
     * callbacks and the bus handlers all share the same instances.
     */
    val commonOrderViewModel: CommonOrderViewModel by viewModels()

    val orderDetailViewModel: OrderDetailViewModel by viewModels()

    val crmViewModel: CRMViewModel by viewModels()

    /**
     * Key codes 0 to 6 are swallowed except BACK, which gets normal dispatch. Above 6, only
     * ACTION_DOWN events act: DEL goes through normal dispatch and every other key goes straight
     * to onKeyDown, which feeds the scan gun. For example, digit 1 (code 8) reaches the scanner on
     * key down, and its key up is consumed. Returning true means focused views never receive these
     * keys.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        event?.apply {
            if (event.keyCode > 6) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                        return super.dispatchKeyEvent(event)
                    }
                    onKeyDown(event.keyCode, event)
                }
            } else {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    return super.dispatchKeyEvent(event)
                }
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with RESULT_OK and non-null data reaches the view model; cancelled
        // or empty results are dropped.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            commonOrderViewModel.handleActivityResult(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is added before the null check, so the view model gets lifecycle callbacks
        // even when no parameters arrived.
        lifecycle.addObserver(commonOrderViewModel)
        orderParams.let { orderParams ->
            if (orderParams == null) {
                return@let
            }
            // Both composables share one content block; PresentationView draws nothing on this
            // window and only opens presentations for the available customer displays.
            setContent {
                CommonOrderPage(false, this@CommonOrderActivity)
                PresentationView()
            }
            // The view models are initialised after setContent, so the first composition can run
            // before initParams and initTable have applied the parameters.
            commonOrderViewModel.initParams(orderParams)
            orderDetailViewModel.initTable(
                orderParams.tableId,
                this@CommonOrderActivity.orderParams?.customerModel
            )
            // The order type goes to setPhone, and "in-store" is used when the parameters carry
            // none.
            commonOrderViewModel.orderInfo().setPhone(
                orderParams.orderType ?: "in-store"
            )
            registerScanGunListener()
            collectEvent()

        }
    }

    override fun onDestroy() {
        // The scan-gun manager is released before the activity is torn down, so scans stop
        // reaching the view model of a destroyed screen.
        ScanGunManager.release()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // BACK is kept out of the scanner so it never enters a scanned code. Every key still falls
        // through to default handling, and dispatchKeyEvent ignores the returned value.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            ScanGunManager.handleKeyEvent(event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // On a return to this screen, onRestart and then onResume both set the listener, making
        // this activity's callback current again after another screen may have replaced it.
        super.onRestart()
        registerScanGunListener()
    }

    override fun onResume() {
        super.onResume()
        registerScanGunListener()
    }

    @Composable
    fun PresentationView() {
        // One presentation is built for each display flagged available, sized by that display's
        // cart text size. Displays that are not available get nothing.
        val cdsList = orderDetailViewModel.cdsList()
        cdsList.forEach { cds ->
            if (cds.isAvaliable) {
                initPresentation(
                    cds.displayId, DisplaySetting(
                        cds.cartTextDisplaySize
                    )
                ) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // Mode 0 shows images only. Mode 1 shows the member view when the display
                        // is set to show info, and images otherwise. Any other mode shows only the
                        // dynamic layers drawn below.
                        when (orderDetailViewModel.screenConfig().displayMode()) {
                            0 -> OnlyImagePage(
                                orderDetailViewModel.screenConfig(),
                                cds.images
                            )

                            1 -> {
                                if (cds.displayInfo) {
                                    // The token is read during composition, so a change to its
                                    // state recomposes the member view with the new value.
                                    val accessToken = orderDetailViewModel.accessTokenState().value
                                    MemberView(
                                        cds.displayMemberInfo,
                                        cds.leftImages, orderDetailViewModel.memberViewState(),
                                        getShouldClearMemberFun = {
                                            getShouldClearMember(
                                                commonOrderViewModel.orderInfo(),
                                                commonOrderViewModel.orderInfo().shouldClearMember()
                                            )
                                        },
                                        onScanMemberCardListener = { loginInput ->
                                            crmViewModel.queryCustomer(loginInput, { customer ->
                                                orderDetailViewModel.setCustomer(customer)
                                                // The found customer is set on both view models so
                                                // the order detail and the order info show the same
                                                // member.
                                                commonOrderViewModel.updateCustomer(customer)
                                            })
                                        },
                                        registerMemberFun = { formData, clearFormAndWarn ->
                                            val phone = formData.phone
                                            crmViewModel.registerCustomer(formData, {
                                                // After a successful registration, the customer is
                                                // queried again by the phone captured from the form,
                                                // and the returned record is applied as for a scan.
                                                crmViewModel.queryCustomer(
                                                    phone,
                                                    { customer ->
                                                        orderDetailViewModel.setCustomer(customer)
                                                        commonOrderViewModel.updateCustomer(customer)
                                                    }
                                                )
                                            }, { throwable, status ->
                                                when (throwable) {
                                                    is RepeatPhoneErrorException -> {
                                                        // A phone that is already registered opens a dialog
                                                        // titled with that phone. Confirming loads the
                                                        // existing customer, while cancel or dismiss clears
                                                        // the form via clearFormAndWarn.
                                                        DialogBus.showDialog(
                                                            DialogModel(
                                                                title = phone,
                                                                message = StringProvider.getString(
                                                                    R.string.cds_already_register_tip
                                                                ),
                                                                buttonArrangement = Screen2TinyButtonArrangement.Horizontal,
                                                                onConfirm = {
                                                                    crmViewModel.queryCustomer(
                                                                        phone,
                                                                        { customer ->
                                                                            orderDetailViewModel.setCustomer(
                                                                                customer
                                                                            )
                                                                            commonOrderViewModel.updateCustomer(customer)
                                                                        }
                                                                    )
                                                                },
                                                                onCancel = {
                                                                    clearFormAndWarn()
                                                                },
                                                                onDismiss = {
                                                                    clearFormAndWarn()
                                                                }
                                                            )
                                                        )
                                                    }

                                                    else -> {
                                                        // For any other failure, status is treated as a
                                                        // string resource id and shown as a toast.
                                                        DialogBus.showToast(
                                                            StringProvider.getString(status)
                                                        )
                                                    }
                                                }
                                            })
                                        },
                                        accessToken
                                    )
                                } else {
                                    OnlyImagePage(orderDetailViewModel.screenConfig(), cds.images)
                                }
                            }

                            else -> {}
                        }
                        // These layers come after the page inside the Box, so they are drawn on
                        // top of it.
                        SetDynamicContentForShowPage()
                        SetDynamicOverlayForShowPage()
                        SetDynamicFooterForShowPage()
                    }
                }
            }
        }
    }

    /**
     * Each bus is collected in its own coroutine, so the four handlers run independently, and an
     * exception in one handler is logged without stopping that bus's collection.
     */
    fun collectEvent() {
        // 监听事件总线
        MainEventBus.mainEvents().collectWithLifecycle {
            if ((it as EventModel).event == "main_event_resume_data") {
                // A negative resume time is clamped to zero before the reload; for example, -1
                // becomes 0, while 5 is left unchanged.
                if (commonOrderViewModel.resumeTime().value < 0) {
                    commonOrderViewModel.resumeTime().value = 0
                }
                commonOrderViewModel.loadOrder()
            }
        }
        DishEventBus.dishListEvents().collectWithLifecycle {
            val event = it as String
            // While the dish list is unlocked, any dish event ends the updating state and sets
            // needUpdate only for "dish_list_need_update"; any other event, including auto update,
            // clears it.
            if (!commonOrderViewModel.isDishListLocked()) {
                commonOrderViewModel.setDishListNeedUpdate(event == "dish_list_need_update")
                commonOrderViewModel.setDishListUpdating(false)
            }
            // Auto update syncs and refreshes even while the list is locked. When unlocked,
            // "dish_list_auto_update" first clears needUpdate and then syncs.
            if (event == "dish_list_auto_update") {
                DishListSync.sync()
                commonOrderViewModel.refreshDishList(false)
            }
        }
        CrmEventBus.events().collectWithLifecycle {
            val eventModel = it as EventModel
            when (eventModel.event) {
                "crm_event_scan_customer_result" -> {
                    // The member dialog is closed before the scanned result is handed to the same
                    // path the scan gun uses.
                    commonOrderViewModel.memberState().memberDialog().setShowing(false)
                    commonOrderViewModel.handleScanCode(eventModel.data)
                }
                // 选择会员
                "crm_event_choose_customer" -> {
                    if (eventModel.data != null) {
                        // Only events aimed at this activity's class name act. A payload that is
                        // not a CustomerModel fails the cast, and the wrapper logs the error.
                        if (eventModel.target == this@CommonOrderActivity.javaClass.name) {
                            commonOrderViewModel.memberState().memberDialog().setShowing(false)
                            val selectedCustomer = eventModel.data as CustomerModel
                            commonOrderViewModel.updateCustomer(
                                selectedCustomer
                            )
                            // The selected customer is written before refreshMemberDiscount, so
                            // the discount is computed for the new member.
                            orderDetailViewModel.orderMember().selectedCustomer().value = selectedCustomer
                            orderDetailViewModel.refreshMemberDiscount()
                        }

                    }
                }
                "crm_event_nfc_card_number" -> {
                    val nfcNumber = eventModel.data
                    // Non-string payloads are ignored, so the card-number field only ever receives
                    // text.
                    if (nfcNumber != null && nfcNumber is String) {
                        commonOrderViewModel.memberState().memberDialog().inputState().cardNumber().value = nfcNumber
                    }
                }
                "crm_event_delete_customer" -> {
                    if (this@CommonOrderActivity.javaClass.name == eventModel.target) {
                        commonOrderViewModel.memberState().memberDialog().setShowing(false)
                        // The member is reset to an empty CustomerModel rather than null, and its
                        // detail is cleared before removeMember updates the order detail.
                        commonOrderViewModel.memberState().customer().value = CustomerModel()
                        commonOrderViewModel.memberDetail().value = null
                        orderDetailViewModel.removeMember(
                            true
                        )
                    }

                }
            }
        }
        CdsEventBus.events().collectWithLifecycle {
            // Any CDS event replaces the list with the displays the repository currently reports
            // as available; PresentationView iterates this same list.
            orderDetailViewModel.cdsList().clear()
            orderDetailViewModel.cdsList().addAll(CdsRepository.availableDisplays())
        }
    }

    /**
     * Collects the flow in the lifecycle scope, logs each value in debug mode and
     * logs any exception thrown by [action] instead of letting it escape.
     */
    private inline fun <T> Flow<T>.collectWithLifecycle(crossinline action: (T) -> Unit) {
        // The collection lives in lifecycleScope, and the launched job is also kept in jobs.
        val job = lifecycleScope.launch {
            collect { value ->
                if (DebugMode.isEnabled()) {
                    // In debug mode, events are logged by name, or as an empty string when the
                    // name is null; other values are logged through toString.
                    val event = if (value is EventModel) (value.event ?: "") else value.toString()
                    Logger.log(
                        "DEBUG.collected",
                        "<-- collected " + event + " in " + Logger.stackTrace(),
                        debugOnly = true
                    )
                }
                // The try wraps each value separately, so a throwing handler skips only that value
                // and collection goes on with the next one.
                try {
                    action(value)
                } catch (e: Exception) {
                    Logger.log(
                        "Exception",
                        mapOf(
                            "func" to "collectWithLifecycle",
                            "exception" to e.javaClass.simpleName,
                            "msg" to (e.message ?: "null"),
                            "data1" to (value?.javaClass?.simpleName ?: "null"),
                            "data2" to (if (value is EventModel) value.event else value.toString()),
                            "stackTrace" to Logger.stackTrace()
                        )
                    )
                }
            }
        }
        jobs.add(job)
    }


    /**
     * 注册扫码枪
     */
    fun registerScanGunListener() {
        ScanGunManager.setScanListener(object : ScanGunManager.ScanListener {
            override fun onScanCompleted(value: String, type: ScanGunManager.ScanType) {
                // The scan type is ignored; every scanned value goes to the same handleScanCode
                // used for scan-result bus events.
                commonOrderViewModel.handleScanCode(value)
            }
        })
    }
}
