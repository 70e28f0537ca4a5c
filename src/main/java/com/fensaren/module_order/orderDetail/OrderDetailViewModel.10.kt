package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.order.cache.CheckoutNavigator
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.events3.OrderListEvents
import ext.orFalse
import kotlinx.coroutines.launch
import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

@StabilityInferred(parameters = 0)
class OrderDetailViewModel: OrderBaseViewModel(){

    /**
     * 订单操作
     */
    fun onOrderOperation() {
        viewModelScope.launch {
            // With no detail loaded nothing runs, not even the loading text.
            val detail = orderDetail.value ?: return@launch
            setInputText(StringUtils.getString(R.string.common_loading))

            // Shops without a flow setting fall back to SIMPLE, so the status strategy depends on
            // both the shop and the order type.
            val orderMode = ShopUtil
                .getOrderStatusFlowSetting()
                ?.let { ShopUtil.toOrderMode(it, detail.orderType) }
                ?: OrderMode.SIMPLE
            val strategy = OrderStatusStrategyProvider.strategyFor(orderMode)
            val orderStatus = strategy.statusOf(buildOrderSummary(detail))

            // Maps the derived status to the operation code sent to the server. Unlisted statuses
            // send 0, and ProductionComplete sends 6 in DELIVERY mode and 5 otherwise.
            val operationType = when (orderStatus) {
                OrderStatus.Making -> 4
                OrderStatus.ReadyForPickup -> 5
                OrderStatus.Delivering -> 7
                OrderStatus.ProductionComplete ->
                    if (orderMode == OrderMode.DELIVERY) 6 else 5

                else -> 0
            }

            val shopId = ShopUtil.getShopId2(shopRepository)
            val orderId = orderIdState.value
            // 订单来源缺省时按商户端处理
            val result = orderRepository.operateOrder(shopId, orderId, (orderDetail.value?.origin ?: "merchant") == "merchant" || (orderDetail.value?.origin ?: "merchant") == "kiosk" || orderDetail.value?.orderType == "in-store", operationType)
            // Only the status fields of the cached detail are replaced, and a missing orderStatus
            // is stored as an empty string. The merged copy is then passed on so dependent state
            // is derived again.
            result.onSuccess { operation ->
                orderDetail.value = orderDetail.value?.copy(
                    orderStatus = operation.orderStatus ?: "",
                    mealPrepareStatus = operation.mealPrepareStatus,
                    fulfillmentStatus = operation.fulfillmentStatus,
                    paidStatus = operation.paidStatus
                )
                orderDetail.value?.let { handleOrderDetailLoaded(it) }
                // The toast follows the code that was sent, not the returned status. Code 5 reads
                // as out-for-delivery in DELIVERY mode and as pick-up finished otherwise, and code
                // 0 shows an empty message.
                val msg = when (operationType) {
                    4 -> StringUtils.getString(R.string.order_is_ready)
                    5 -> if (orderMode == OrderMode.DELIVERY)
                        StringUtils.getString(R.string.order_is_out_for_delivery)
                    else
                        StringUtils.getString(R.string.delivery_order_finish_pick_up)

                    6 -> StringUtils.getString(R.string.order_is_out_for_delivery)
                    7 -> StringUtils.getString(R.string.order_send_to_customer)
                    else -> ""
                }
                ToastHelper.showSuccessIconText(msg)
                clearSearchKeyword()
            }
            result.onFailure {
                ToastHelper.showFailToast()
                clearSearchKeyword()
            }
        }
    }

    //取消订单并清台，成功后通知相关列表刷新
    fun cancelOrderPinDeliveryOrder(orderId:String, tableId:String?, pinCode:String, success: (() -> Unit)? = null, fail: (() -> Unit)? = null) {
        viewModelScope.launch {
            setInputText(StringUtils.getString(R.string.common_loading))
            val orderNumber = orderNumber2
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = orderRepository.actionForDeliveryOrderV2(
                orderNumber, shopId, orderId, tableId, pinCode
            )

            // The keyword is cleared before the result is checked, so it is cleared on both
            // outcomes.
            clearSearchKeyword()

            // A code of 0 is the only success value.
            if (result.code == 0) {

                //事件通知更新点菜台餐列表
                emitWithDebugLog(OrderListEvents.refreshEvents, EventModel("event_table_list_refresh", listOf(tableCode2)))
                //通知订单列表刷新订单列表
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                emitWithDebugLog(eventFlow2, EventModel("event_clean_table_success", true))

                success?.invoke()
                success?.invoke()
            } else {
                val msg = result.msg
                // 29002 shows the permission message instead of the server text. Otherwise the
                // server text is shown, or a generic failure if it is null.
                if (result.code == 29002) {
                    ToastManager.showToast(StringUtils.getString(com.fensaren.module_data.R.string.prmission_insufficient_tips))
                } else if (msg != null) {
                    ToastManager.showToast(msg)
                } else {
                    ToastManager.showToast(StringResUtils.getStringResource(R.string.common_fail))
                }
                fail?.invoke()
            }
        }
    }

    val showLoading get() = isRefreshing2

    /**
     * 有新的子单时不直接结账
     */
    fun orderedCheckout() {
        // The in-progress flag is reset on every call, whichever path follows.
        checkoutInProgress.value = false
        // A null detail or null sub-order list counts as having no new sub-orders.
        val hasNewSubOrders = !orderDetail2.value?.newSubOrders.isNullOrEmpty()
        if (hasNewSubOrders) {
            canPrint.value = true
        } else {
            viewModelScope.launch {
                // 返回 true 时需弹出权限校验
                val requiresAuthorization = UserPermissionUtil.checkPermission("check_out")
                if (requiresAuthorization) {
                    showPermissionDialog.value = true
                } else {
                    orderTabState.reset()
                    // The second argument is true only for seat orders that are not bar-tab
                    // orders, and a null detail counts as not bar-tab.
                    CheckoutNavigator.openCheckout(
                        orderIdState.value,
                        !orderDetail.value?.isBarTabOrder().orFalse() && orderDetail.value.isSeatOrder()
                    )
                }
            }
        }
    }

    /**
     * These fields must be assigned before first use, since reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var printerRepository: PrinterRepository

    lateinit var userRepository3: UserRepository

    lateinit var orderDetail2: MutableState<OrderDetailModel?>

    lateinit var isLoading2: MutableState<Boolean>

    lateinit var isRefreshing2: MutableState<Boolean>

    lateinit var canPrint: MutableState<Boolean>

    lateinit var isDishesCompleted: MutableState<Boolean>

    lateinit var bottomSheetVisible: MutableState<Boolean>

    lateinit var isSubmitting: MutableState<Boolean>

    lateinit var isEmployeeSet: MutableState<Boolean>

    lateinit var discountState: MutableState<Boolean>

    lateinit var checkoutInProgress: MutableState<Boolean>

    lateinit var selectedDishIds: SnapshotStateList<String>

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        subscribePrintWork(owner)
    }

    fun getShopAccountList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = shopRepository.getOnGoingShiftStaffs(shopId)
            result.onSuccess {
                // On success the list is replaced wholesale, and on failure the previous list is
                // kept.
                onGoingShiftStaffList.clear()
                onGoingShiftStaffList.addAll(it)
            }
        }
    }

    fun clearSelection() {
        if (selectedDishIds.isNotEmpty()) {
            // Only the most recently added id is removed, and an empty list is left untouched.
            selectedDishIds.removeLast()
        }
    }
}
