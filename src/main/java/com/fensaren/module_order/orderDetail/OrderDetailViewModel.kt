package com.fensaren.module_order.orderDetail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import dagger.hilt.android.lifecycle.HiltViewModel
import app.events3.OrderListEvents
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import javax.inject.Inject

@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Fails at creation when the order id extra is missing, so no request ever runs without an id.
     */
    private val orderId = requireNotNull(
        savedStateHandle.get<String>(OrderDetailActivity.EXTRA_ORDER_ID)
    )

    /**
     * Nothing is replayed, so events emitted while no collector is active are lost; up to three
     * more are buffered without suspending the emitter.
     */
    val eventFlow = MutableSharedFlow<EventModel>(replay = 0, extraBufferCapacity = 3)

    /**
     * Both read the last loaded detail and give an empty string before it loads.
     */
    val serviceChargeText: String get() = orderDetailModel?.id2.orEmpty()
    val tableCode: String get() = orderDetailModel?.tableCode.orEmpty()

    var orderDetailModel: OrderDetailModel? = null

    fun getOrderDetail() {
        runCatchingWithLoading {
            orderDetailModel = orderRepository.getOrderDetailByApi(orderId)
        }
    }

    fun refreshOrderDetail() {
        getOrderDetail()
    }

    fun transferOrder(employeeId: String?) = viewModelScope.launch {
        // A null employee returns before the loading indicator is shown.
        if (employeeId == null) return@launch

        ToastHelper.showLoading()
        orderRepository.assignToEmployee(employeeId, serviceChargeText, ShopUtil.getShopId(shopRepository))
            .onSuccess {
                refreshOrderDetail()
                // Carries the table code from the detail held when the transfer succeeded.
                OrderListEvents.refreshEvents.emitWithDebugLog(EventModel("event_table_list_refresh", listOf(tableCode)))
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                ToastHelper.hideLoading()
            }.onFailure { exception ->
                when (exception) {
                    is AssignToEmployeePermissionException -> {
                        ToastHelper.showFailure(com.fensaren.module_order.R.string.user_no_permission)
                    }

                    else -> {
                        ToastHelper.showDefaultFailure()
                    }
                }
            }
    }

    fun handleChangeOrderType(orderType: String) = viewModelScope.launch {
        // Does nothing until a detail has loaded; only the order type differs from it.
        val orderDetailModel = orderDetailModel ?: return@launch
        val requestModel = generateUpdateOrderRequestPostModelByOrderDetail(orderDetailModel)
            .copy(orderType = orderType)
        orderRepository.updateOrder(requestModel)
        // Notify the screen that the order type change went through
        launch {
            eventFlow.emitWithDebugLog(EventModel("event_success"))
        }
    }
}
