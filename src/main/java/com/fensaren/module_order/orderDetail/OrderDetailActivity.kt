/*
 * Shows one order's detail screen, reached by route, with one customer-display presentation per
 * available display. Launch arguments land in the annotated constructor fields, and onCreate
 * passes them to OrderDetailViewModel.initPage before composing. Keys, scan-gun input and activity
 * results feed the view model. Websocket, customer-screen and screen-share flows are collected
 * into jobs and drive view-model updates or navigation. After the first resume, every resume
 * refreshes the order.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_common.ext.collectWithLifecycle

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.module_common.ui.view.LoadingView
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_crm.CRMViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.common.ui.MainEventHolder
import app.common.ui.SecondaryEventHolder
import orderdetail.OrderDetailPage
import overlay.CommonDialogForScreen2MainEvent
import overlay.CommonLoadingViewForScreen2MainEvent
import overlay.CommonToastForScreen2MainEvent
import screen2.CdsItemPanel
import screen2.OrderImages
import screenshare.ScreenShareManager
import theme.AppColors
import app.websocket.AppWebSocketManager
import androidx.lifecycle.lifecycleScope
import app.events3.OrderEvents
import eventbus.CdsEventBus
import kotlinx.coroutines.launch

@Route(path = "/module_order/order_detail")
@AndroidEntryPoint
class OrderDetailActivity(
    @JvmField
    @Autowired(name = "tableNum")
    var tableNum: String = "",

    @JvmField
    @Autowired(name = "tableId")
    var tableId: String = "",

    @JvmField
    @Autowired(name = "status")
    var status: String = "",

    @JvmField
    @Autowired(name = "orderId")
    var orderId: String = "",

    @JvmField
    @Autowired(name = "pickUpCode")
    var pickUpCode: String = "",

    @JvmField
    @Autowired(name = "isTableOrder")
    var isTableOrder: Boolean = false,

    @JvmField
    @Autowired(name = "barTabId")
    var barTabId: String = "",

    @JvmField
    @Autowired(name = "orderType")
    var orderType: String = "",

    @JvmField
    @Autowired(name = "origin")
    var origin: String = "",

    @JvmField
    @Autowired(name = "newOrderList")
    var newOrderList: ArrayList<String>? = ArrayList(),

    @JvmField
    @Autowired(name = "barTabName")
    var barTabName: String = "",

    @JvmField
    @Autowired(name = "customerModel")
    var customerModel: CustomerModel? = null
) : Hilt_OrderDetailActivity() {
    /**
     * Both view models are created lazily on first access and scoped to this activity;
     * crmViewModel serves only the customer-data requests in collectEvent.
     */
    val orderDetailViewModel: OrderDetailViewModel by viewModels()
    val crmViewModel: CRMViewModel by viewModels()

    /**
     * Stays false until the first onResume, which follows onCreate's initPage and so triggers no
     * refresh.
     */
    private var resumedBefore = false

    // Keys above KEYCODE_ENDCALL are fed to onKeyDown on press (for the scan gun);
    // only back and delete get the default handling, everything else is consumed.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        event?.let {
            // KEYCODE_ENDCALL is 6, so letters, digits and DEL (67) take this branch, while BACK
            // (4) takes the else. Example: A (29) down calls onKeyDown, which hands it to
            // ScanGunManager, and its up event is consumed.
            if (event.keyCode > KeyEvent.KEYCODE_ENDCALL) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // Only the DEL press goes to default dispatch; the DEL release falls through
                    // and is consumed.
                    if (event.keyCode == KeyEvent.KEYCODE_DEL) {
                        return super.dispatchKeyEvent(event)
                    }
                    onKeyDown(event.keyCode, event)
                }
            } else {
                // Back, press and release, reaches default dispatch, which later calls onKeyDown,
                // where it is kept out of ScanGunManager.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    return super.dispatchKeyEvent(event)
                }
            }
            return true
        } ?: let {
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 passes the returned intent to the scan-pay handler. Cancelled results and
        // results without data are ignored for both codes.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            orderDetailViewModel.handleCommonScanPay(this, data)
        }
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            val tableId = data.getStringExtra("table_id")
            // A missing number_of_diners gives 0, and a missing table_id gives null, both passed
            // on to open an in-store order page.
            val numberOfDiners = data.getIntExtra("number_of_diners", 0)
            orderDetailViewModel.openOrderPage("in-store", tableId, numberOfDiners)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is added before initPage, so the view model gets this activity's lifecycle
        // callbacks from the start.
        lifecycle.addObserver(orderDetailViewModel)
        orderDetailViewModel.initPage(
            orderId,
            status,
            tableId,
            tableNum,
            pickUpCode,
            isTableOrder,
            orderType,
            origin,
            newOrderList,
            barTabId,
            barTabName,
            customerModel
        )
        // The customer displays and their member panel (shop, staff, the order's customer).
        orderDetailViewModel.initSecondScreen()

        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.pageBackground()),
                contentAlignment = Alignment.TopStart
            ) {
                // Reading the value inside composition picks the page; until initPage or a later
                // update sets orderDetail, only the loading view shows.
                if (orderDetailViewModel.orderDetail.value != null) {
                    OrderDetailPage(orderDetailViewModel)
                } else {
                    LoadingView()
                }
            }
            // Sits in the same content as the main Box; it renders nothing here and only opens
            // presentations on the customer displays.
            PresentationView()
        }

        // Scan listening and event collection start after the content is set, so events can act on
        // a composed screen.
        listenScanGun()
        collectEvent()
    }
    
    override fun onDestroy() {
        // The scan gun is released before super.onDestroy, while the activity still exists.
        ScanGunManager.release()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) ScanGunManager.onKeyEvent(event)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        super.onRestart()
        // Sets this screen's listener again when the activity returns from stopped, so scans go to
        // this view model.
        listenScanGun()
    }

    override fun onResume() {
        super.onResume()
        if (resumedBefore) {
            // Each return to this screen, such as from a page opened by navigation or
            // onActivityResult, reloads the order once.
            orderDetailViewModel.refreshOrderDetail()
        } else {
            resumedBefore = true
        }
    }

    @Composable
    fun PresentationView() {
        for (cdsModel in orderDetailViewModel.cdsModels) {
            // Displays not marked available get no presentation; each available one opens on its
            // own displayId with its own cart text size.
            if (cdsModel.isAvaliable) {
                initPresentation(cdsModel.displayId, DisplaySetting(cdsModel.cartTextDisplaySize)) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        val screenId = orderDetailViewModel.orderDetailCache.state
                        // orderDetailCache.state picks the content: 0 shows order images, 1 shows
                        // the item panel or the images, and any other value leaves only the
                        // overlays below.
                        when (screenId) {
                            0 -> {
                                OrderImages(
                                    orderDetailViewModel.orderDetailCache,
                                    cdsModel.images,
                                    orderDetailViewModel.orderRemark.value
                                )
                            }

                            1 -> {
                                // With displayInfo off, state 1 shows the same images as state 0.
                                if (cdsModel.displayInfo) {
                                    CdsItemPanel(
                                        cdsModel.displayMemberInfo,
                                        cdsModel.leftImages,
                                        orderDetailViewModel.orderTabState,
                                        {
                                            Box(modifier = Modifier.fillMaxSize()) {
                                                CdsItemPage(orderDetailViewModel.allCartItems)
                                            }
                                        },
                                        { orderDetailViewModel.onInputPassword() },
                                        { orderDetailViewModel.submitCustomerInfo(it) },
                                        orderDetailViewModel.orderRemark.value
                                    )
                                } else {
                                    OrderImages(
                                        orderDetailViewModel.orderDetailCache,
                                        cdsModel.images,
                                        orderDetailViewModel.orderRemark.value
                                    )
                                }
                            }
                        }
                        // Drawn after the content in the same Box, so dialogs, loading and toasts
                        // sit on top of it on each display.
                        CommonDialogForScreen2MainEvent()
                        CommonLoadingViewForScreen2MainEvent()
                        CommonToastForScreen2MainEvent()
                    }
                }
            }
        }
    }

    fun collectEvent() {
        jobs.add(ScreenShareManager.events.collectWithLifecycle(this@OrderDetailActivity) {
            // Any screen-share event, whatever its value, sets isSending to true.
            ScreenShareManager.isSending = true
        })
        jobs.add(orderDetailViewModel.eventFlow2.collectWithLifecycle(this@OrderDetailActivity) {
        })
        jobs.add(MainEventHolder.eventFlow.collectWithLifecycle(this@OrderDetailActivity) {
        })
        jobs.add(AppWebSocketManager.orderUpdateFlow.collectWithLifecycle(this@OrderDetailActivity) {
            // Order updates and dine-in order pushes both go through updateOrderDetail; sub-orders
            // and dish lists have their own handlers.
            orderDetailViewModel.updateOrderDetail(it)
        })
        jobs.add(AppWebSocketManager.dineInOrderFlow.collectWithLifecycle(this@OrderDetailActivity) {
            orderDetailViewModel.updateOrderDetail(it)
        })

        jobs.add(AppWebSocketManager.subOrderFlow.collectWithLifecycle(this@OrderDetailActivity) {
            orderDetailViewModel.updateSubOrder(it)
        })

        jobs.add(AppWebSocketManager.dishListStateFlow.collectWithLifecycle(this@OrderDetailActivity) {
            orderDetailViewModel.updateDishList(it)
        })

        jobs.add(SecondaryEventHolder.eventFlow.collectWithLifecycle(this@OrderDetailActivity) {
            when (it) {
                is SecondaryEvents.AddCustomData -> {
                    // Adding customer data clears the edit flag, and removing sets it, before the
                    // request goes to CRM.
                    CustomDataManager.isEditCustomDataStatus = false
                    // The CRM result is passed to onScanMember, as for a scanned member.
                    crmViewModel.requestActivity(screen = "OrderDetail", customData = it.data) {
                        orderDetailViewModel.onScanMember(it)
                    }
                }

                is SecondaryEvents.RemoveCustomData -> {
                    CustomDataManager.isEditCustomDataStatus = true
                    // apply changes the event's own customData in place, marking it "removed"
                    // before it is sent.
                    crmViewModel.requestActivity(screen = "OrderDetail", customData = it.customData.apply {
                        status = "removed"
                    }) {
                        orderDetailViewModel.onScanMember(it)
                    }
                }
            }
        })

        // Navigation events build a route in module_order, attach the event's data under the key
        // the target page expects, and navigate.
        orderDetailViewModel.eventFlow.collectWithLifecycle(this@OrderDetailActivity) {
            when (it) {
                is OrderDetailEvent.OpenCRM -> openCRMFragment(it.tabIndex)
                is OrderDetailEvent.GoToOrderPaySuccess -> {
                    val page = RouteNavigator(this@OrderDetailActivity).build("module_order", "/order_pay/pay_success")
                    page.withParcelable("orderEntity", it.orderModel)
                    page.navigate()
                }

                is OrderDetailEvent.GoToOrderPayVoucherPage -> {
                    val page = RouteNavigator(this@OrderDetailActivity).build("module_order", "/order_detail/print_test")
                    page.withParcelable("orderInfo", it.orderModel)
                    page.withInt("orderCardIndex", it.index)
                    page.navigate()
                }

                is OrderDetailEvent.ChangeTable -> {
                    // Only type "Bar" switches the bar tab order, using its product quantity; any
                    // other type opens the table change view.
                    if (it.type == "Bar") {
                        clickSwitchOrderView(it.barTabProductQuantity)
                    } else {
                        clickChangeTableView()
                    }
                }

                is OrderDetailEvent.GoToAiCategoryPage -> {
                    val modulePage = RouteNavigator(this@OrderDetailActivity).build("module_order", "/order_home_kiosk/ai_category")
                    modulePage.withParcelable("screenItem", it.screenItem)
                    modulePage.navigate()
                }
            }
        }
        // The screen's collectors (its collector classes): the clean-table result, this
        // order's checkout and table number changes, the customer screen's CRM events and the
        // customer displays' list.
        jobs.add(lifecycleScope.launch { collectEventsWithLifecycle(orderDetailViewModel.eventFlow2, this@OrderDetailActivity) })
        // These four collectors run in lifecycleScope, so they end when the activity is destroyed.
        jobs.add(lifecycleScope.launch { EventCollectingCoroutine(OrderEvents.events, this@OrderDetailActivity).invokeSuspend(this) })
        jobs.add(lifecycleScope.launch { collectEventModel(SecondaryEventHolder.eventFlow, this@OrderDetailActivity) })
        jobs.add(lifecycleScope.launch { collectListWithLifecycle(CdsEventBus.events(), this@OrderDetailActivity) })
    }

    fun listenScanGun() {
        // Each completed scan's value goes to handleEvent; the scan type is ignored.
        ScanGunManager.setScanListener(object : ScanGunManager.ScanListener {
            override fun onScanCompleted(value: String, type: ScanGunManager.ScanType) {
                orderDetailViewModel.handleEvent(value)
            }
        })
    }
}
