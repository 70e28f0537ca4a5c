package com.fensaren.module_order.orderDetail

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.model.getRoleName
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import ext.BooleanHelper
import flow.OrderAction
import flow.OrderFlowFactory
import kotlinx.coroutines.launch
import app.navigation.bar.HomeNavigationHelper
import page.PageConfig
import permission.UserPermissionHelper
import app.printer.helper.PrinterHelper
import app.common.util.ShopUtil
import app.common.util.ToastHelper

class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    private val crmRepository: CRMRepository,
) : OrderBaseViewModel() {

    private var orderId: MutableState<String> = mutableStateOf("")
    private var orderDetail2: MutableState<OrderDetailModel?> = mutableStateOf(null)


    var currentOrderId = ""
    var associatedUserId = ""

    private var isRefreshing2 = mutableStateOf(false)

    private val isRefreshing3 = mutableStateOf(false)

    private val loadState4 = mutableStateOf<LoadState>(LoadState.Loading)

    var tableId: String = ""

    var seatCount = 0

    val selectedItems: MutableList<String> = ArrayList()

    private var discountState by mutableStateOf("")

    var pageConfig: PageConfig? = null

    private val isSubmitting = mutableStateOf(false)

    private val guestCountVisible = mutableStateOf(false)

    private val actionEnabled = mutableStateOf(true)

    val selectedDishIds = mutableStateListOf<String>()

    var orderId2 = ""

    var cancelOrderText = ""
    private val isPaymentSelectorShown = mutableStateOf(false)

    private val canCancel = mutableStateOf(false)

    private val barTabExistDialog = mutableStateOf(false)

    private var onCancelAction: (() -> Unit)? = null

    var isDishesEditable by mutableStateOf(false)
    /**
     * The class name in the key keeps it distinct from cancel-action keys built by other classes.
     */
    val cancelActionKey = "CancelAction_${javaClass.name}"

    fun handleCommonScanPay(activity: Activity, data: Intent) {
        viewModelScope.launch {
            val printers = printerRepository.getUniversalReceiptPrinters(
                shopId = ShopUtil.getShopId2(shopRepository)
            )
            val result = PrinterHelper.handleScanResult(printers, data)
            // Only CRM scan results are passed to handleEvent. Other scan types and null values
            // are ignored.
            if (result["type"] != null) {
                val type = result["type"]
                if (type == "scan_type_crm") {
                    val code = result["value"]
                    if (code != null) {
                        handleEvent(code)
                    }
                }
            }
        }
    }

    fun handleError(error: Throwable?, onCancel: (() -> Unit)? = null) {
        if (error is BarTabExistException) {
            barTabExistDialog.value = true
            // Only this branch stores the cancel callback. Other errors show a toast and leave any
            // callback stored earlier in place.
            onCancelAction = onCancel
        } else if (error is BarTabUnOpenException) {
            ToastHelper.showInfoText(StringUtils.getString(R.string.bar_tab_is_close))
        } else {
            val apiException = error as? CommonApiException
            // The server message is shown only when it is non-blank. A null, blank or non-API
            // error falls back to the generic failure text.
            if (apiException != null && !apiException.msg.isNullOrBlank()) {
                ToastHelper.showInfoText(apiException.msg!!)
            } else {
                ToastHelper.showInfoText(StringUtils.getString(R.string.common_fail))
            }
        }
    }

    override fun onPaymentReset() {

    }

    fun canAccessUser(userId: String?): Boolean {
        // All four checks must pass, and a null or empty userId always gives false.
        return !UserPermissionHelper.isRestricted() && UserPermissionHelper.enabledState.value &&
                UserPermissionHelper.canAccess(userId) && BooleanHelper.isTrue(userId?.let { it.length > 0 })
    }

    override fun refreshScreen2() {
        viewModelScope.launch {
            refreshPageData()
            // This runs after refreshPageData finishes in the same coroutine. An enabled but empty
            // cart opens page 0; every other case opens page 1.
            if (orderCart.isEnabled() && orderCart.items.isEmpty()) {
                orderDetailStateHolder.setPage(0)
            } else {
                orderDetailStateHolder.setPage(1)
            }
        }
    }

    fun updateOrderAction(model: OrderDetailModel) {
        val flowSetting = ShopUtil.getOrderStatusFlowSetting()
        // With no flow setting the order is treated as SIMPLE mode. Actions with no case below get
        // an empty label.
        val orderMode = flowSetting?.let { ShopUtil.getOrderMode(it, model.orderType) } ?: OrderMode.SIMPLE
        val orderFlow = OrderFlowFactory.create(orderMode)
        val statusModel = model.toOrderStatusModel()
        // Label of the next status step for this order
        nextActionText.value = when (orderFlow.nextAction(statusModel)) {
            OrderAction.Ready -> {
                StringUtils.getString(R.string.delivery_order_type_ready)
            }
            OrderAction.PickUp -> {
                // A pick-up step is labelled as a handover only in DELIVERY mode.
                if (orderMode == OrderMode.DELIVERY) {
                    StringUtils.getString(R.string.order_handover)
                } else {
                    StringUtils.getString(R.string.order_type_self_pick_up)
                }
            }
            OrderAction.Handover -> {
                StringUtils.getString(R.string.order_handover)
            }
            OrderAction.SendToCustomer -> {
                StringUtils.getString(R.string.order_send_to_customer)
            }
            else -> ""
        }
        // The button stays visible until the flow reports the order finished, even when the label
        // is empty.
        showNextAction.value = !orderFlow.isFinished(statusModel)
    }

    fun refreshSeatSettings() {
        val featureH = HomeNavigationHelper.featureHFlow.value
        val orderSetting = ShopUtil.getOrderSetting()
        guestCountVisible.value =
            BooleanHelper.isTrue(orderSetting?.requires_guest_count) && featureH
        seatNumberEnabled.value = BooleanHelper.isTrue(orderSetting?.order_by_seat) && featureH
        // The seat count is read only when seat ordering is on and featureHFlow is true. Otherwise
        // saleNumState keeps its previous value.
        if (seatNumberEnabled.value) {
            val selectedSeatRecord =
                OrderSelectedSeatRecord.get(orderId.value)
            if (selectedSeatRecord.isNullOrBlank()) {
                saleNumState.value = 1
            } else {
                // A blank or missing seat record falls back to seat 1. A stored value that is not
                // an integer throws NumberFormatException here.
                saleNumState.value = selectedSeatRecord.toInt()
            }
        }
    }

    fun hasAnyFee(): Boolean {
        // Both fee models test the same fields except the tax list: taxes for V2, dishes_taxes
        // otherwise. A service fee amount of 0 and a null package fee both count as no fee.
        return if (orderDetail2.value?.isFeeV2() == true) {
            (orderDetail2.value?.fare?.taxes?.isNotEmpty() == true
                    || orderDetail2.value?.fare?.additional_costs?.isNotEmpty() == true
                    || orderDetail2.value?.payment?.offline_payment?.unpaid_service_fee?.tax != null
                    || (orderDetail2.value?.fare?.service_fee?.amount ?: 0L) > 0
                    || (orderDetail2.value?.fare?.package_fee ?: 0L) > 0
                    )
        } else {
            (orderDetail2.value?.fare?.dishes_taxes?.isNotEmpty() == true
                    || orderDetail2.value?.fare?.additional_costs?.isNotEmpty() == true
                    || orderDetail2.value?.payment?.offline_payment?.unpaid_service_fee?.tax != null
                    || (orderDetail2.value?.fare?.service_fee?.amount ?: 0L) > 0
                    || (orderDetail2.value?.fare?.package_fee ?: 0L) > 0
                    )
        }
    }


    fun initPage(
        id: String,
        status: String,
        tableId: String,
        tableNum: String,
        pickUpCode: String,
        hasTable: Boolean,
        type: String,
        origin: String,
        seatList: ArrayList<String>?,
        payId: String?,
        msg: String?,
        customer: CustomerModel?,
    ) {
        viewModelScope.launch {
            reloadPrinters()
            shopRepository.getShopLogoLocal()?.let {
                logo.value = it
            }
            // Basic information settings
            orderIdState.value = id
            // An empty type or origin keeps the value already held in state.
            if (type.isNotEmpty())
                orderTypeState.value = type

            if (origin.isNotEmpty())
                orderSourceState.value = origin

            refreshOrderDetail()

            dismissOrderDialog()

            // Get current user information
            currentUser = loginService.getUserInfo()?.user

            // Compute initial remark and author information
            pendingTextState.value = currentUser?.nickname ?: ""
            orderRemark.value = currentUser.getRoleName()


            tableCode.value = status
            // The list is cleared first, so a null seatList leaves no selected seats rather than
            // stale ones.
            selectedItems.clear()

            seatList?.let {
                selectedItems.addAll(it)
            }
            tableNumberText.value = tableNum
            pickUpCodeState.value = pickUpCode

            // The qualified receiver is needed because the tableId and hasTable parameters shadow
            // these properties.
            this@OrderDetailViewModel.tableId = tableId
            this@OrderDetailViewModel.hasTable.value = hasTable
            // Null payId and msg are stored as empty strings.
            pendingPayId = payId ?: ""
            errorMessage.value = msg ?: ""
            hideTableCodeLoading()

            loadOrderDetail()
            dismissOrderPrompt()
            refreshTables()
            reloadOrder()

            onOrderPrinted()
            customer?.let {
                updateCustomer(it, true)
            }
        }

    }

}
