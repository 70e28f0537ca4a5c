package com.fensaren.module_order.orderDetail

import analytics.AnalyticsTracker
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import bus.EventBusHolder
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.createOrderRequestParams
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import app.events3.OrderListEvents
import ext.orFalse
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.log.LogUtils
import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import app.common.util.ShopUtil
import app.common.util.ToastHelper

class OrderDetailViewModel(
    private val shopRepository: ShopRepository,
    private val printRepository: PrintRepository,
    private val printerRepository: PrinterRepository,
    private val orderRepository: OrderRepository,
    private val crmRepository: CRMRepository,
) : OrderBaseViewModel() {
    var seatNumber2: Int? = null
    var onCancelAction: (() -> Unit)? = null
    private var seatCount: Int = 0
    var currentUser: User? = null
    var orderId: MutableState<String> = mutableStateOf("")
    var orderDetail: MutableState<OrderDetailModel> = mutableStateOf(OrderDetailModel())
    var checkoutInProgress: MutableState<Boolean> = mutableStateOf(false)
    var currentOrderId: String? = null
    var currentOrderType: MutableState<String> = mutableStateOf("")
    var dishPriceText: MutableState<String> = mutableStateOf("")
    val cdsList: SnapshotStateList<CDSModel> = mutableStateListOf()
    var bottomSheetVisible: MutableState<Boolean> = mutableStateOf(false)
    var isRefreshing2: MutableState<Boolean> = mutableStateOf(false)
    val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow()
    val isReadonly: MutableState<Boolean> = mutableStateOf(false)
    val orderPageCdsChoicePendingOrderId = mutableStateOf<String?>(null)
    val orderPageCdsChoiceVisibleIds = mutableStateOf<List<String>>(emptyList())
    val selectedNotifyOption: MutableState<String> = mutableStateOf("")
    val searchInput: MutableState<String> = mutableStateOf("")
    val isEmployeeSet: MutableState<Boolean> = mutableStateOf(false)
    var cancelReasonText: String = ""
    private var pendingOrderId: String? = null
    val selectedDishIds = mutableStateListOf<String>()

    // 可切换的订单类型（当前类型不重复出现）
    val orderTypeTags: List<String>
        get() = listOfNotNull(
            if (ShopUtil.supportsDineIn() &&
                (currentOrderType.value != "in-store" || isBarTabOrder(orderDetail.value))
            ) "in-store" else null,
            if (ShopUtil.supportsTakeAway() && currentOrderType.value != "take-away") "take-away" else null,
            if (barTabSetting.value?.is_open.orFalse() && !isBarTabOrder(orderDetail.value)) "bar_tab" else null,
        )

    /**
     * Adds the cart item to the existing order and reports success through onResult. The refresh
     * events and the screen-lock check are sent only when the request succeeds.
     */
    fun reOrder(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            if (currentCart == null) {
                ToastHelper.showErrorRes(R.string.common_fail)
                return@launch
            }
            currentCart = selectedCartItem
            // 将面板内选择的座位号同步到购物车
            seatNumState.value?.let { seat ->
                if (seat > 0) {
                    // Only a positive seat is written to the cart. A null or 0 selection keeps the
                    // cart's existing seat number.
                    currentCart?.seatNumber = seat.toString()
                }
            }
            inputText = StringUtils.getString(R.string.common_loading)
            val cart = currentCart ?: return@launch
            val orderRepositoryResult = orderRepository.addDishesToTableOrder(
                ShopUtil.getShopId2(shopRepository),
                orderIdState.value,
                orderType.value,
                amountText.value,
                listOf(
                    createOrderRequestParams(
                        cart,
                        cart.openPrice.value,
                        if (cart.dishModel.is_weight_dishes.orFalse()) {
                            // The weight is rounded to weightPlaces before conversion, so the
                            // request never carries more decimals than that. Dishes that are not
                            // weighed send null.
                            MoneyFormatter.formatNumber(
                                cart.weight.value,
                                MoneyFormatter.weightPlaces,
                            ).toDouble()
                        } else null,
                        if (isTableOrder.value) cart.seatNumber else null,
                    ),
                ),
                tabCount.value,
            )
            if (orderRepositoryResult.isSuccess) {
                val addDishToTableOrderResult: OrderCreateResultModel = orderRepositoryResult.getOrThrow()
                editingCart.value = null
                // The result is handled in its own coroutine, so clearing the search, reloading
                // and the refresh events are not held up by it.
                viewModelScope.launch {
                    handleReOrderResult(addDishToTableOrderResult)
                }
                // 清空搜索关键词
                updateSearchKeyword("")
                loadOrderDetail()
                // 推送事件，刷新桌台
                if (tableCode2.isNotEmpty()) {
                    // The table list is refreshed only when this order is tied to a table code.
                    val obj = EventModel("event_table_list_refresh", listOf(tableCode2))
                    OrderListEvents.refreshEvents.emitWithDebugLog(obj)
                }
                // 推送事件, 刷新订单
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                // 尝试在有菜品操作后锁屏
                tryLockScreenAfterOrderDishes()
                onResult(true)
            } else {
                orderRepositoryResult.exceptionOrNull()?.let { ex ->
                    when (ex) {
                        is OrderDishesInvalidException -> handleOrderError(ex, ex.failedDishesItems)

                        is OrderDishesOutOfStockException -> handleOrderError(ex, ex.failedDishesItems)

                        is PayingBillAddDishException -> placeOrderFailed(ex)
                        else -> Unit
                    }
                    onResult(false)
                }
            }
            // This reset runs after both success and failure, but not after the early returns
            // above.
            currentCart = null
            pendingItem = null
            clearSearchKeyword()
        }
    }

    // 取消订单后，按店铺设置自动锁屏
    suspend fun tryLockScreenAfterCancelOrder() {
        val shopInfo = ShopUtil.getShopFullSetting(shopRepository)
        // If the shop setting or any level above it is missing, it counts as off, so the screen is
        // not locked.
        if (!shopInfo?.operate_setting?.auto_lock_screen_setting?.after_cancel_order.orFalse()) {
            return
        }
        delay(800)
        // Analytics are reset before leaving for the home screen and locking.
        AnalyticsTracker.reset()
        ToastManager.navigate("home")
        EventBusHolder.lockScreen()
    }

    fun onSeatDishClicked(orderId: String, dish: DishesItem) {
        // Only dishes in "normal" or "paid" status open the editor. Any other status is ignored
        // without feedback.
        if (dish.status != "normal" && dish.status != "paid") {
            return
        }
        selectedDish.value = dish
        currentOrderId = orderId
        checkoutInProgress.value = true
        val dishesItem = selectedDish.value!!
        // Open-price weighed dishes are priced by weight_sale_price, all others by sale_price. A
        // missing fare gives a price of 0.
        val priceSale = if (dishesItem.is_open_price && dishesItem.is_weight_dishes.orFalse()) {
            dishesItem.fare?.weight_sale_price ?: 0L
        } else {
            dishesItem.fare?.sale_price ?: 0L
        }
        dishPriceText.value = "$priceSale"
        applyPriceInput(priceSale)
        // 若为称重菜，更新重量
        if (dishesItem.is_weight_dishes.orFalse()) {
            dishesItem.weight?.toDouble()?.let { weight ->
                val weightLong = (weight * MoneyFormatter.weightFactor()).toLong()
                applyWeightInput(weightLong)
            } ?: run {
                val map = mapOf(
                    "func" to "seatDishListClickDishItem",
                    "msg" to "shopCartModel.weight.value.toDoubleOrNull() is null",
                    "weight" to dishesItem.weight,
                )
                LogUtils.log("Exception", map, report = true)
            }
        }
    }

    fun openOrderForEmployee(employeeId: String, orderId: String) {
        this.cancelReasonText = employeeId
        this.pendingOrderId = orderId
        loadEmployees()
        isEmployeeSet.value = true
    }

    fun selectSeatNumber(seatNumber: Int) {
        seatNumState.value = seatNumber
        OrderSelectedSeatRecord.add(orderId.value, seatNumber.toString())
    }

    fun handleEvent(event: Any?) {
        // Launched so callers need not suspend. The event is handled in viewModelScope, which
        // stops when the view model is cleared.
        viewModelScope.launch {
            onEventReceived(event)
        }
    }
}
