package com.fensaren.module_order.orderDetail

import analytics.AnalyticsTracker
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CustomerRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.giftcard.repository.GiftCardRepository
import com.fensaren.data.navigator.repository.NavigatorRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.repository.TableOrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import app.customer.state.CustomerScreenState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import lock.EventBusHolder
import panel.LeftPanelState
import printer.PrinterStatusRepository
import app.common.ui.ToastManager
import app.common.util.ShopUtil

@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    @param:ApplicationContext private val app: Context,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val navigatorRepository: NavigatorRepository,
    private val orderRepository: OrderRepository,
    private val tableOrderRepository: TableOrderRepository,
    private val printerRepository: PrinterRepository,
    private val printerStatusRepository: PrinterStatusRepository,
    private val customerRepository: CustomerRepository,
    private val giftCardRepository: GiftCardRepository,
    private val dishRepository: DishRepository,
) : OrderBaseViewModel(
    shopRepository = shopRepository,
    customerRepository = customerRepository,
    giftCardRepository = giftCardRepository,
    dishRepository = dishRepository,
    orderRepository = orderRepository,
) {

    var customerState = CustomerScreenState()

    val crmUserState = LeftPanelState()

    val orderStatus: MutableState<String> = mutableStateOf("")

    var orderId: MutableState<String> = mutableStateOf("")

    var orderDetail: MutableState<OrderDetailModel?> = mutableStateOf(null)

    var showDialog: MutableState<Boolean> = mutableStateOf(false)

    var dialogMessage: MutableState<String> = mutableStateOf("")

    var associatedUserId: String? = null

    var cleanTableEvents = MutableSharedFlow<EventModel>()

    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.Loading)

    val isProcessing: MutableState<Boolean> = mutableStateOf(false)

    val seatDishMap: SnapshotStateMap<String, MutableList<SeatDishListItemModel>> = mutableStateMapOf()

    val actionEnabled: MutableState<Boolean> = mutableStateOf(false)

    fun getCrmUserInfo(userId: String) {
        viewModelScope.launch {
            customerRepository.getCrmUserInfo(
                shopId = ShopUtil.getShopId2(shopRepository),
                userId = userId
            ).onSuccess { user ->
                customerState.customer.value = user
                crmUserState.crmUser.value = user
            }
        }
    }

    /**
     * 确认所有副订单
     */
    fun subOrderConfirmAll() {
        viewModelScope.launch {
            val subOrderIds = mutableListOf<String>()
            orderDetail.value?.newSubOrders?.forEach { subOrder ->
                subOrderIds.add(subOrder.id)
            }

            val shopId = ShopUtil.getShopId2(shopRepository)
            // Falls back to an empty order id when no detail has been loaded.
            val orderId = orderDetail.value?.orderId ?: ""

            val result = orderRepository.confirmAllSubOrders(
                shopId = shopId,
                orderId = orderId,
                subOrderIds = subOrderIds
            )

            result.onSuccess {
                // Each confirmed sub-order is submitted in its own coroutine, so the refresh below
                // does not wait for these submissions.
                subOrderIds.forEach { subOrderId ->
                    viewModelScope.launch {
                        subOrderConfirmAllSubmit(subOrderId)
                    }
                }
                refreshOrderDetail()
            }
        }
    }



    suspend fun getOrderDetailSync() {

        val orderResult = orderRepository.getParentOrderDetail(orderId.value, ShopUtil.getShopId2(shopRepository), true)
        // On failure, the previously loaded detail and derived state stay as they were. Only the
        // loading indicator ends.
        if (!orderResult.isSuccess) {
            loadState.value = LoadState.Completed
            return
        }
        val orderDetail = orderResult.getOrThrow()
        this.orderDetail.value = orderDetail
        orderDetailState.value = orderDetail
        applyOrderDetail(orderDetail)

        // Only table orders enable actions, and seat grouping below runs only when this is true.
        actionEnabled.value = orderDetail.flag?.is_table_order() == true
        // Falls back to one diner when the order has no quantity.
        tabCount.value = orderDetail.quantity?.number_of_diners ?: 1
        associatedUserId = orderDetail.firstBillId
        // A cancelled order triggers the clean-table event and asks the main screen to refresh its
        // order list.
        if (this.orderDetail.value?.status == "CANCELLED") {
            emitWithDebugLog(cleanTableEvents, EventModel("event_clean_table_success"))
            ToastManager.mainEvents.emit(EventModel("main_event_refresh_order"))
        }

        // Marks "to_confirm" only when nothing has been confirmed yet but new sub-orders exist.
        // Otherwise the status is left unchanged.
        if (this.orderDetail.value?.hisSubOrders.isNullOrEmpty() && !this.orderDetail.value?.newSubOrders.isNullOrEmpty()) {
            orderStatus.value = "to_confirm"
        }

        // A missing kitchen status counts as true, so submitting is set to false.
        val kitchenStatus = this.orderDetail.value?.kitchenStatus ?: true
        setSubmitting(!kitchenStatus)

        // seat-ordering: 把 hisSubOrders 各 dish 按 seat_number 聚到 map。
        if (isSeatOrder(orderDetail) && actionEnabled.value) {
            // Clear the existing lists rather than the map so a reload doesn't add duplicate
            // entries. Seats from an earlier load keep their key with an empty list.
            seatDishMap.values.forEach { it.clear() }
            orderDetail.hisSubOrders?.forEach { subOrder ->
                subOrder.dishesItems.items?.forEach { dish ->
                    if (dish.status == "normal" || dish.status == "paid") {
                        val key = dish.seat_number
                        if (!key.isNullOrBlank()) {
                            val entry = SeatDishListItemModel(
                                seatNumber = key,
                                subOrder = subOrder,
                                dish = dish,
                            )
                            // Group dishes by seat number. The first dish for a seat creates its
                            // list, and later ones are appended in sub-order and item order.
                            if (seatDishMap.containsKey(key)) {
                                seatDishMap[key]?.add(entry)
                            } else {
                                seatDishMap[key] = mutableListOf(entry)
                            }
                        }
                    }
                }
            }
        }


        val crmUserId = orderDetail.crm_user?.user_id
        // With no CRM user, clear both customer states so a previous order's customer isn't shown.
        if (!crmUserId.isNullOrEmpty()) {
            getCrmUserInfo(crmUserId)
        } else {
            customerState.customer.value = CustomerModel()
            crmUserState.crmUser.value = null
        }

        // Non-bar-tab orders pass null, which updates the bar tab info with no order.
        val barTabOrder = if (isBarTabOrder(this.orderDetail.value)) orderDetailState.value else null
        updateBarTabInfo(barTabOrder)

        if (isGiftCardOrder(this.orderDetail.value)) {
            refreshGiftCardSetting()
        }

        launchRefresh()


        updateOrderTypeLabel(orderDetail)
        // Set last, so the screen leaves loading only after every state above is applied.
        loadState.value = LoadState.Completed
    }

    /**
     * 观察当前店铺的打印任务：列表非空时交给 printerStatusRepository 处理，
     * 否则清空 PrinterStatusManager 中的打印机信息。
     */
    fun subscribePrintWork(lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                val printerWorkDao = printerRepository.printerWorkDao
                val currentUserInfo = userRepository.getUserInfoFromLocal()
                // Without a locally stored user, failed print work is observed for an empty shop
                // id.
                val currentShopId = currentUserInfo?.user?.shopId ?: ""
                val liveData = printerWorkDao.observeFailedByShop(currentShopId)
                // The observer is bound to the given lifecycle owner. An empty list clears the
                // printer info pairs.
                liveData.observe(lifecycleOwner) { printerWorkList ->
                    if (printerWorkList.isNotEmpty()) {
                        printerStatusRepository.updateOldestPendingPrinter(printerWorkList)
                    } else {
                        PrinterStatusManager.getInstance().printerInfoPairs.clear()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun reloadOrder(orderId: String) {
        viewModelScope.launch {
            transferOrderCoroutine(orderId, this@OrderDetailViewModel)
        }
    }

    // 结账完成后自动锁屏
    suspend fun tryLockScreenAfterCheckout() {
        val setting = ShopUtil.getShopFullSetting(shopRepository)
        // A missing setting at any level counts as disabled.
        val enabled = setting?.operate_setting?.auto_lock_screen_setting?.after_checkout == true
        if (!enabled) return

        // Waits 800 ms before switching to home and locking.
        delay(800)
        AnalyticsTracker.onLockScreen()
        ToastManager.sendChangePageEvent("home")
        EventBusHolder.lockScreen()
    }

    override fun reset() {
        super.reset()
        // Restores the same empty customer state as an order without a CRM user.
        customerState.customer.value = CustomerModel()
        crmUserState.crmUser.value = null
    }
}
