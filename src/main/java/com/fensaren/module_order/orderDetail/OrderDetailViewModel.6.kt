package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import cds.CDSManager
import app.events3.OrderListEvents
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import kotlinx.coroutines.launch

class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    private val userRepository: UserRepository
) : OrderBaseViewModel() {

    var orderDetail: MutableState<OrderDetailModel?> = mutableStateOf(null)

    val selectedDishIds: SnapshotStateList<String> = mutableStateListOf()

    var canCancel: MutableState<Boolean> = mutableStateOf(false)

    var pageTitle: MutableState<String> = mutableStateOf("")

    var isLoading: MutableState<Boolean> = mutableStateOf(false)

    val isRefreshing: MutableState<Boolean> = mutableStateOf(false)

    var bottomSheetVisible by mutableStateOf(false)

    var bottomSheetSubOrderId by mutableStateOf("")

    fun initPageForTableId(tableCode: String?, customer: CustomerModel?) {
        viewModelScope.launch {
            val userRecord = loginService.getUserInfo()
            setCurrentUser(userRecord?.user)
            // A null table code is stored as an empty string.
            setTableId(tableCode.orEmpty())
            hideTableCodeLoading()
            onOrderPrinted()
            launchRefresh()
            // The customer is applied after the refresh is launched, and only when one was passed.
            customer?.let { updateCustomer(it, true) }
        }
    }

    fun cancelSubOrder() {
        viewModelScope.launch {
            // With no loaded detail or no sub-order at the selected index, the id becomes an empty
            // string and is still sent.
            val orderId = orderDetail.value?.newSubOrders?.getOrNull(getSelectedIndex())?.id.orEmpty()
            val result = orderRepository.cancelSubOrder(orderId)

            if (result.isSuccess) {
                dishesInclusiveTax.value = false
                isLoading.value = false
                refreshOrderDetail()
            }
        }
    }

    fun initSecondScreen() {
        viewModelScope.launch {
            // Clearing first replaces the list instead of appending duplicates on repeated calls.
            cdsModels.clear()
            cdsModels.addAll(CDSManager.getModels())

            orderDetailCache.bindShopName(ShopUtil.getShopName(shopRepository))

            orderTabState.updateShopName(ShopUtil.getShopName(shopRepository))
            orderTabState.updateNickname(getCurrentUser()?.nickname.orEmpty())
            orderTabState.customer().value = orderSource.currentCustomer().value
            // Must follow the assignment above, since the flag is read from the customer just
            // copied.
            orderTabState.showCustomer(orderTabState.customer().value != null)
        }
    }

    fun cancelAllSubOrders() {
        val orderIds = mutableListOf<String>()
        viewModelScope.launch {
            orderDetail.value?.newSubOrders?.takeIf { it.isNotEmpty() }?.forEach { orderIds.add(it.id) }
            // An order without sub-orders sends an empty id list rather than skipping the call.
            val result = orderRepository.cancelAllSubOrders(
                ShopUtil.getShopId2(shopRepository),
                orderDetail.value?.orderId.orEmpty(),
                orderIds
            )
            // On failure nothing is refreshed and no refresh events are emitted.
            if (result.isSuccess.not()) return@launch
            refreshOrderDetail()

            val tableId = orderDetail.value?.table?.table_id
            // The table list refresh is emitted only when the order has a non-empty table id.
            if (tableId.isNullOrEmpty().not()) {
                OrderListEvents.getRefreshEvents().emitWithDebugLog(EventModel("event_table_list_refresh", listOf(getTableCode2())))
            }
            ToastManager.getEventFlow().emit(EventModel("main_event_refresh_order"))
        }
    }

    // Keeps at most four entries.
    fun addPinCode(code: String) {
        // Codes beyond the fourth are dropped silently; duplicates still count toward the limit.
        if (selectedDishIds.size < 4)
            selectedDishIds.add(code)
    }

    fun confirmSubOrder() {
        viewModelScope.launch {
            val orderId = orderDetail.value?.newSubOrders?.getOrNull(getSelectedIndex())?.id.orEmpty()
            val result = orderRepository.confirmSubOrder(ShopUtil.getShopId2(shopRepository), orderId)

            if (result.isSuccess) {
                // A separate coroutine, so the flag reset and refresh below do not wait for it.
                viewModelScope.launch {
                    SubOrderConfirmSubmit(orderId)
                }
                dishesInclusiveTax.value = false
                isLoading.value = false
                refreshOrderDetail()
            }
        }
    }

    /**
     * Returns immediately; callers do not wait for the detail to load.
     */
    fun refreshOrderDetail() {
        viewModelScope.launch {
            awaitOrderDetail()
        }
    }
}
