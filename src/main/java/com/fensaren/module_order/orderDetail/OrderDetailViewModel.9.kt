package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.net.CommonApiException
import app.common.ui.CommonToastState
import common.GlobalEventsManager
import app.customer.state.CustomerScreenState
import app.events3.OrderListEvents
import extensions.isTrue
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import panel.LeftPanelState
import app.common.util.ShopUtil
import app.common.util.ToastHelper

class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    private val crmRepository: CRMRepository,
    private val userRepository: UserRepository,
) : OrderBaseViewModel() {
    var selectedIndex: Int = 0
    private val orderStatus: MutableState<String> = mutableStateOf("")
    var orderIdState: MutableState<String> = mutableStateOf("")
    var orderDetail: MutableState<OrderDetailModel?> = mutableStateOf(null)
    private var currentOrderId: String? = null
    private var associatedUserId: String? = null
    val crmUserState: LeftPanelState = LeftPanelState()
    var isRefreshing: MutableState<Boolean> = mutableStateOf(false)
    var bottomSheetVisible: MutableState<Boolean> = mutableStateOf(false)
    val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow()
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.Loading)
    var seatCount by mutableStateOf(0)
    var discountState by mutableStateOf<Any?>(null)
    var customerState: CustomerScreenState = CustomerScreenState()
    val isSubmitting: MutableState<Boolean> = mutableStateOf(false)
    val canCancel: MutableState<Boolean> = mutableStateOf(false)

    fun associateOrder(isDeleteCustomer: Boolean = false) {
        // Nothing happens unless the current customer has a non-empty user_id, including when
        // removing the customer.
        val userId = customerState.customer.value.user_id.takeIf { !it.isNullOrEmpty() }
        userId?.let {
            // The order is linked on the server only when an order id exists and a user was
            // already associated. Otherwise only the local customer state is updated.
            if (orderIdState.value.isNotEmpty() && associatedUserId?.isNotEmpty() == true) {
                viewModelScope.launch {
                    val result =
                        crmRepository.associateOrder(
                            orderNo = orderNo ?: "",
                            orderId = orderIdState.value,
                            shopId = ShopUtil.getShopId2(shopRepository),
                            userId = if (isDeleteCustomer) null else customerState.customer.value.user_id,
                        )

                    if (result.isSuccess) {
                        val userId = customerState.customer.value.user_id ?: ""
                        // On removal, local customer state is reset only after the server call
                        // succeeds, so a failed unlink leaves the customer shown.
                        if (isDeleteCustomer) {
                            customerState.customer.value = CustomerModel()
                            crmUserState.selectedCustomer.value = null
                            return@launch
                        }
                        crmRepository.customerDetailForCheckout(userId).onSuccess { value ->
                            val customer = value
                            // A customer with no point info gets a point count of 0.
                            customer.point_count = customer.point_info?.current_point?.toInt() ?: 0
                            customerState.customer.value = customer
                            launchRefresh()
                        }
                    }
                }

                // Stops the local-only path below from also running after the server path was
                // started.
                return
            }
            viewModelScope.launch {
                val userId = customerState.customer.value.user_id ?: ""
                if (isDeleteCustomer) {
                    customerState.customer.value = CustomerModel()
                    crmUserState.selectedCustomer.value = null
                    return@launch
                }
                crmRepository.customerDetailForCheckout(userId).onSuccess { value ->
                    val customer = value
                    customer.point_count = customer.point_info?.current_point?.toInt() ?: 0
                    customerState.customer.value = customer
                    launchRefresh()
                }
            }
        }
    }


    fun getOrderId(): String? {
        return currentOrderId
    }

    fun markAsNormal() {
        viewModelScope.launch {
            val id =
                orderDetail.value?.newSubOrders?.getOrNull(selectedIndex)?.id.orEmpty()
            val result =
                orderRepository.markSubOrderNormal(
                    id
                )
            if (result.isSuccess) {
                // The loading flag is raised before the refresh and is not cleared here.
                isLoading.value = true
                refreshOrderDetail()
            }
        }
    }

    fun getTableCode(): MutableState<String> = orderStatus

    fun updateCustomer(
        data: CustomerModel,
        isSplitOrMergeOrAdd: Boolean,
    ) {
        crmUserState.refreshing = true
        crmUserState.selectUUID = ""
        crmUserState.selectedCustomer.value = data
        customerState.customer.value = data
        // Both customer states must be set first, because associateOrder reads the user id from
        // customerState.
        associateOrder()
        // For split, merge or add flows the current toast is kept. Otherwise it is hidden.
        if (isSplitOrMergeOrAdd) return
        CommonToastState.hideToast()
    }

    fun cancelOrder(
        reasonEnum: String,
        reasonMessage: String,
        pinCode: String,
        sucInvoke: () -> Unit,
        failInvoke: () -> Unit,
    ) {
        viewModelScope.launch {
            // The loading text is shown before the request and is cleared by finishLoading on
            // every path.
            setInputText(StringUtils.getString(R.string.common_loading))
            val result =
                orderRepository.orderCancel(
                    shopId = ShopUtil.getShopId2(shopRepository),
                    orderId = orderIdState.value,
                    enum = reasonEnum,
                    commend = reasonMessage,
                    pinCode = pinCode,
                )
            if (result.isSuccess) {
                val resultModel = result.getOrNull()
                if (resultModel?.foodBackRecordId?.isNotEmpty().isTrue()) {
                    // Launched as its own coroutine so the refresh events below are not held up by
                    // it.
                    viewModelScope.launch { CancelOrderSuspend(this@OrderDetailViewModel, result) }
                }
                emitWithDebugLog(
                    OrderListEvents.getRefreshEvents(),
                    EventModel("event_table_list_refresh", setOf(tableCode2))
                )
                val mainEventSource =
                    GlobalEventsManager.getEventFlow()
                mainEventSource.emit(EventModel("main_event_refresh_order"))
                emitWithDebugLog(
                    getEventFlow2(),
                    EventModel(
                        "event_clean_table_success",
                        true
                    )
                )
                // The success path falls through. With no exception, the check below finishes
                // loading and returns.
                sucInvoke()
            }
            val exception = result.exceptionOrNull()
            if (exception == null) {
                finishLoading()
                return@launch
            }
            // Failure path: the failed event is sent before any error toast and before failInvoke.
            emitWithDebugLog(
                getEventFlow2(),
                EventModel("event_clean_table_failed")
            )
            if (exception is CommonApiException) {
                exception.msg?.let { ToastHelper.showErrorText(it) }
            }
            if (exception is OngoingMixPaidOrderNotSupportCancelException) {
                ToastHelper.showFailure(R.string.cancel_order_has_mix_paid)
            }
            failInvoke()
            finishLoading()
        }
    }

    fun getTableOrderCount(): Int? {
        // A count is given only for confirmable table orders that are not bar tabs. Null means no
        // count applies.
        if (orderDetail.value?.flag?.is_table_order.isTrue() && !orderDetail.value.isBarTabOrder() && confirmEnabled.value) {
            // Falls back to 1 when no sale number is set.
            return saleNumState.value ?: 1
        }
        return null
    }

}
