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
import app.util.DateFormatter
import com.fensaren.module_order.common.view.CalculatorInputModel
import com.fensaren.export_db.entity.DishModelEntity
import kotlinx.coroutines.launch
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import javax.inject.Inject
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import app.customer.state.CustomerScreenState
import app.printer.status.PrintStatusWorkListRepository
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_printer.printer.model.PrintReceiptItemModel
import com.fensaren.module_printer.printer.repository.PrintRepository
import analytics.AnalyticsTracker
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.event.EventBusHolder
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.order.model.OrderSelectedSeatRecord
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.module_order.common.model.createOrderRequestParams
import com.fensaren.module_common.ext.orFalse
import kotlinx.coroutines.delay
import app.log.LogUtils
import app.common.util.MoneyFormatter
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.PreparationPrintModel
import com.fensaren.data.order.model.detail_v2.ext.isGiftCardOrder
import kotlinx.coroutines.flow.SharedFlow
import app.order.label.OrderTypeLabels
import app.common.util.UserPermissionUtil
import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.data.user.model.getRoleName
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.module_common.ext.BooleanUtils as BooleanHelper
import flow.OrderAction
import flow.OrderFlowFactory
import app.navigation.bar.HomeNavigationHelper
import page.PageConfig
import permission.UserPermissionHelper
import app.printer.helper.PrinterHelper
import cds.CDSManager
import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.LifecycleOwner
import com.fensaren.data.order.model.detail_v2.ext.isSeatOrder
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import dagger.hilt.android.qualifiers.ApplicationContext
import panel.LeftPanelState
import lock.ScreenLocker
import panel.SelectionPanelState
import selection.SelectionSource
import order.status.Order
import tables.TableEventBus
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import app.common.ui.CommonToastState
import common.GlobalEventsManager
import com.fensaren.module_common.ext.isTrue
import androidx.compose.runtime.internal.StabilityInferred
import app.order.cache.CheckoutNavigator
import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider
import app.common.util.StringResUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import login.LoginService
import app.printer.tag.PrintTagManager

/**
 * Screen state lives in Compose state holders, so composables that read them recompose when they
 * change. Five of the repositories are also handed to the base view model.
 */

class OrderDetailViewModel(
    // ---------- 仓库 ----------
    shopRepository: ShopRepository,
    val loginService: LoginService,
    val printRepository: PrintRepository,
    val printerRepository: PrinterRepository,
    dishRepository: DishRepository,
    val orderRepository: OrderRepository,
    val crmRepository: CRMRepository,
    val tableRepository: TableRepository,
    val cloudPrinterRepository: CloudPrinterRepository,
    barTabRepository: BarTabRepository,
    userRepository: UserRepository,
    checkoutRepository: CheckoutRepository,
    val printerStatusRepository: PrintStatusWorkListRepository,

    ) : OrderBaseViewModel(shopRepository, dishRepository, barTabRepository, userRepository, checkoutRepository) {

    // ---- from OrderDetailViewModel.kt ----
    /**
     * The id of the order the screen shows; set when the screen opens it.
     */
    val orderId = mutableStateOf("")
    /**
     * Nothing is replayed, so events emitted while no collector is active are lost; up to three
     * more are buffered without suspending the emitter.
     */
    val eventFlow = MutableSharedFlow<EventModel>(replay = 0, extraBufferCapacity = 3)
    /**
     * Both read the last loaded detail and give an empty string before it loads.
     */
    val serviceChargeText: String get() = orderDetailModel?.id2.orEmpty()
    val tableCode = mutableStateOf("")
    var orderDetailModel: OrderDetailModel? = null
    val isTableOrder = mutableStateOf(false)
    // Screen state the order detail pieces read and write
    val barTabCustomerName = mutableStateOf("")
    val lockScreenState = mutableStateOf(false)
    @get:JvmName("getConfirmEnabledValue")
    val confirmEnabled = mutableStateOf(false)
    val showPermissionDialog = mutableStateOf(false)
    val tabName2 = mutableStateOf("")
    val nextActionText = mutableStateOf("")
    val showNextAction = mutableStateOf(false)
    val seatNumberEnabled = mutableStateOf(false)
    val logo = mutableStateOf("")
    val orderTypeState = mutableStateOf("")
    val orderSourceState = mutableStateOf("")
    val tableNumberText = mutableStateOf("")
    val pickUpCodeState = mutableStateOf("")
    val targetOrderType = mutableStateOf<String?>(null)
    val barTabDialogVisible = mutableStateOf(false)
    fun fetchOrderDetailModel() {
        viewModelScope.launch {
            ToastHelper.showLoading()
            orderDetailModel = orderRepository.getParentOrderDetail(orderId.value, ShopUtil.getShopId(shopRepository), true).getOrNull()
            ToastHelper.cancelToast()
        }
    }
    /* the detail is loaded by awaitOrderDetail (refreshOrderDetail of OrderDetailViewModel.6.kt kept)
    fun refreshOrderDetail() {
        fetchOrderDetailModel()
    }
    */
    fun transferOrder(employeeId: String?) = viewModelScope.launch {
        // A null employee returns before the loading indicator is shown.
        if (employeeId == null) return@launch

        ToastHelper.showLoading()
        orderRepository.assignToEmployee(employeeId, serviceChargeText, ShopUtil.getShopId(shopRepository))
            .onSuccess {
                refreshOrderDetail()
                // Carries the table code from the detail held when the transfer succeeded.
                OrderListEvents.refreshEvents.emitWithDebugLog(EventModel("event_table_list_refresh", listOf(orderDetailModel?.tableCode.orEmpty())))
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
        val result = orderRepository.orderTypeConvert(orderDetailModel.orderId, ShopUtil.getShopId(shopRepository), orderType, null, null, null)
        if (result.isFailure) return@launch
        // Notify the screen that the order type change went through
        launch {
            eventFlow.emitWithDebugLog(EventModel("event_success"))
        }
    }

    // ---- from OrderDetailViewModel.2.kt ----
    // --- UI State ---
    /** The cart panel's tab (ordering / to_pay / to_confirm): the parts name it orderStatus and tableCode. */
    val orderStatus get() = tableCode
    var orderDetail2 = mutableStateOf<OrderDetailModel?>(null)
    var checkoutInProgress = mutableStateOf(false)
    /**
     * This is a plain field, unlike orderId above, so changing it never triggers recomposition.
     */
    var currentOrderId: String = ""
    var isOrderLocked = mutableStateOf(false)
    val orderNoteText = mutableStateOf("")
    var orderType = mutableStateOf("in-store")
    var orderChannelType = mutableStateOf("merchant")
    var associatedUserId = ""
    var dishPriceText = mutableStateOf("")
    val cdsList = mutableStateListOf<CDSModel>()
    val orderDetailCache = uistate.ScreenState()
    val crmUserState = uistate.LeftPanelState()
    val dishListFlow by lazy { CancelReasonCodes.instance }
    val orderListFlow by lazy { CancelReasonResIds.instance }
    var dishesInclusiveTax = mutableStateOf(false)
    var selectedIndex: Int = 0
    var pendingTextState = mutableStateOf("")
    var cloudPrinterNameText = mutableStateOf("")
    var isLoading2 = mutableStateOf(false)
    var isRefreshing2 = mutableStateOf(false)
    /**
     * With no replay and no buffer, anything emitted here while nothing is collecting is dropped,
     * not queued.
     */
    var cleanTableEvents = MutableSharedFlow<EventModel>()
    var currentUser: User? = null
    val isRefreshing3 = mutableStateOf(false)
    val canPrint = mutableStateOf(false)
    val canEditPrice = mutableStateOf(false)
    val loadState4 = mutableStateOf<LoadState>(LoadState.NoLoading)
    var tableId: String = ""
    var tableCodeModel = mutableStateOf<TableCodeModel?>(null)
    var printReceiptItems: List<PrintReceiptItemModel> = mutableListOf()
    val cancelDialogTitle = mutableStateOf("")
    /**
     * This is an ordinary list, not a state list, so adding reasons does not by itself recompose
     * anything that reads it.
     */
    val cancelReasonList = mutableListOf<String>()
    val openPriceItems = mutableStateListOf<OpenPriceListModel>()
    val discountState = mutableStateOf(false)
    val isDishesCompleted = mutableStateOf(false)
    val isMergeEnabled = mutableStateOf(false)
    var customerState = CustomerScreenState()
    val discountCodeText = mutableStateOf("")
    val reservationNoteText = mutableStateOf("")
    val guestCountVisible = mutableStateOf(false)
    /**
     * Values are read-only lists, so a seat's dishes change only by putting a new list under its
     * key, which the state map does observe.
     */
    val seatDishMap = mutableStateMapOf<String, MutableList<SeatDishListItemModel>>()
    val actionEnabled = mutableStateOf(false)
    val isEmployeeSet = mutableStateOf(false)
    var cancelReasonText = ""
    var pendingOrderId = ""
    val cancelReasonVisible = mutableStateOf(false)
    val cancelReasonEnum = mutableStateOf<String?>(null)
    var onGoingShiftStaffList: MutableList<OnGoingShiftStaffItemModel> = mutableListOf()
    val canSplit = mutableStateOf(false)
    val selectedDishIds = mutableStateListOf<String>()
    var pendingIndex: Int? = null
    val hasNewSubOrders = mutableStateOf(false)
    var orderOperatorText = ""
    var cancelOrderText = ""
    val isPaymentSelectorShown = mutableStateOf(false)
    val canCancel = mutableStateOf(false)
    val orderRemark = mutableStateOf("")
    val dishCancelVisible = mutableStateOf(false)
    val cancelReasonMessage = mutableStateOf("")
    val barTabExistDialog = mutableStateOf(false)
    val isDishesEditable = mutableStateOf(false)
    val cancelActionKey = "cancel"
    var onCancelAction: (() -> Unit)? = null
    /**
     * Asks the table repository for one temporary code for this shop and prints it on success. It
     * runs in viewModelScope, so it is cancelled if the view model is cleared.
     */
    fun generateAndPrintTemporaryCode() {
        viewModelScope.launch {
            ToastHelper.showLoading()

            val shopId = ShopUtil.getShopId2(shopRepository)
            val preTableCode = tableCode2
            val result = tableRepository.generateTableCode(
                shopId,
                "temporary",
                1,
                preTableCode
            )
            // The code list is reloaded on both success and failure, so the screen shows the
            // repository's current codes even when generation was refused.
            result.onSuccess { model ->
                loadTableCode()
                handleGeneratedTableCode(model)
            }
            result.onFailure { error ->
                loadTableCode()
                // Only the generation limit gets its own message. Every other failure falls back
                // to the generic error toast.
                when (error) {
                    is GeneratedCodeLimitException -> {
                        // 已达到最大生成临时码次数
                        ToastHelper.showFailure(R.string.code_add_limit)
                    }
                    else -> {
                        // 其他错误
                        ToastHelper.showError()
                    }
                }
            }
        }
    }
    /**
     * Printing runs in its own coroutine, so the generate flow does not wait for the print to
     * finish.
     */
    private fun handleGeneratedTableCode(model: GenerateTableCodeModel) {
        viewModelScope.launch {
            printTemporaryCode(model, this@OrderDetailViewModel)
        }
    }
    /**
     * Returns the stored list itself. It stays empty until the field is assigned.
     */
    @JvmName("getOnGoingShiftStaffListFn")
    fun getOnGoingShiftStaffList(): List<OnGoingShiftStaffItemModel> {
        return onGoingShiftStaffList
    }
    @JvmName("getServiceChargeTextFn")
    fun getServiceChargeText(): String {
        return pendingOrderId
    }

    // ---- from OrderDetailViewModel.3.kt ----
    var seatNumber2: Int? get() = orderCount; set(value) { orderCount = value }  // the count of the dish being cancelled
    /** The order's type (the order type of updateOrderInfo), left out of the types it may change to. */
    val currentOrderType: MutableState<String> get() = orderType
    var bottomSheetVisible: MutableState<Boolean> = mutableStateOf(false)
    val isReadonly: MutableState<Boolean> = mutableStateOf(false)
    val orderPageCdsChoicePendingOrderId = mutableStateOf<String?>(null)
    val orderPageCdsChoiceVisibleIds = mutableStateOf<List<String>>(emptyList())
    val selectedNotifyOption: MutableState<String> = mutableStateOf("")
    val searchInput: MutableState<String> = mutableStateOf("")
    // 可切换的订单类型（当前类型不重复出现）
    val orderTypeTags: List<String>
        get() = listOfNotNull(
            if (ShopUtil.isInStoreEnabled() &&
                (currentOrderType.value != "in-store" || isBarTabOrder(orderDetail.value))
            ) "in-store" else null,
            if (ShopUtil.isTakeAwayEnabled() && currentOrderType.value != "take-away") "take-away" else null,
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
            setInputText(StringUtils.getString(R.string.common_loading))
            val cart = currentCart ?: return@launch
            val orderRepositoryResult = orderRepository.tableOrderAddDishes(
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
                    ReOrderPrintLambda(this@OrderDetailViewModel, addDishToTableOrderResult).invoke(this)
                }
                // 清空搜索关键词
                searchKeyword.value = ""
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
            selectedCartItem = null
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
        ToastManager.sendChangePageEvent("home")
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
        val priceSale = if (dishesItem.is_open_price == true && dishesItem.is_weight_dishes.orFalse()) {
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
        getShopAccountList()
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
            CrmScanResultHandler(event, this@OrderDetailViewModel).invoke()
        }
    }

    // ---- from OrderDetailViewModel.4.kt ----
    var orderCount: Int? = null
    val tabName = mutableStateOf("")
    lateinit var barTabRepository3: BarTabRepository
    fun sendKitchenReceiptPrint() {
        var print_type = ""
        var order_source = ""
        // Only "applet" and "online_ordering" origins count as online orders. Any other origin, or
        // no loaded detail, is treated as in-store and uses the auto-confirm print type.
        if (listOf(
                "applet",
                "online_ordering"
            ).contains(orderDetail2.value?.origin)
        ) {
            print_type = "accept_online_order"
            order_source = "online"
        } else {
            print_type = "new_order_auto_confirm"
            order_source = "in_store"
        }
        val orderPrintModel = OrderPrintModel().apply {
            this.orderId = orderDetail2.value?.orderId.orEmpty()
            this.orderType = order_source
            this.subType = this@OrderDetailViewModel.orderType.value
            this.tableId = orderDetail2.value?.table?.table_id.orEmpty()
            this.subOrderId = ""
            this.labelExtendId = ""
            this.operatorId = orderDetail2.value?.user?.user_id.orEmpty()
            this.orderSource = orderDetail2.value?.origin.orEmpty()
        }
        viewModelScope.launch {
            val shopRepository = shopRepository
            val printList = ShopUtil.getReceiptsToPrint(
                shopRepository, orderPrintModel.orderSource ?: "",
                print_type
            )
            // The receipt list is fetched before these checks, but when dishes are not editable or
            // the order is a gift card order, nothing is printed and no print request is sent to
            // the server.
            if (!isDishesEditable())
                return@launch
            // 如果是礼品卡订单，不能补打厨房小票
            if (orderDetail2.value?.isGiftCardOrder().orFalse()) {
                return@launch
            }
            if (printList.contains("preparation")) {
                val preparationModel = PreparationPrintModel(
                    orderId = orderPrintModel.orderId ?: "",
                    orderType = orderPrintModel.orderType,
                    subType = orderPrintModel.subType,
                    tableId = orderPrintModel.tableId,
                    subOrderId = orderPrintModel.subOrderId,
                    labelExtendId = orderPrintModel.labelExtendId,
                    operatorId = orderPrintModel.operatorId,
                    orderSource = orderPrintModel.orderSource,
                    printType = print_type
                )
                // The preparation model copies every order print field and adds the print type
                // chosen above.
                ShopUtil.printPreparation(
                    shopRepository,
                    printModel = preparationModel
                )
                // The server-side kitchen receipt request runs only when "preparation" is
                // configured for this source and print type, right after the local preparation
                // print. It uses orderIdState, not the order ID from orderDetail2.
                val orderRepository = orderRepository
                orderRepository.sendKitchenReceiptPrint(
                    ShopUtil.getShopId2(shopRepository),
                    orderIdState.value.orEmpty(),
                    order_source
                )
            }
        }
    }
    /** The order type changed without a request (in-store in an eat-first-pay-later shop with no table): shows the new type. */
    private suspend fun changeOrderTypeSuccessCoroutine() {
        targetOrderType.value?.let { orderType.value = it }
        refreshOrderDetail()
    }
    @JvmName("getEventFlow2Fn")
    fun getEventFlow2(): MutableSharedFlow<EventModel> {
        return cleanTableEvents
    }
    /**
     * 变更订单类型
     */
    fun handleChangeOrderType(
        targetType: String,
        tableNum: String?,
        dining: Int?,
        barTabName: String?
    ) {
        viewModelScope.launch {
            // 切换后状态先存起来，接口返回成功后使用
            targetOrderType.value = targetType
            // A missing bar tab or auth amount counts as 0, and hasOpenPreAuth decides whether
            // that blocks the change.
            val preAuthAmt = orderDetail2.value?.bar_tab_info?.auth_amount ?: 0L
            // 如果存在预授权记录，不能切换订单类型
            if (orderDetail2.value.isBarTabOrder() && hasOpenPreAuth(preAuthAmt)) {
                barTabDialogVisible.value = true
                return@launch
            }
            if (targetType == "bar_tab" && barTabName == null) {
                // 切换bar_tab后，需要选择关联订单
                dishCancelVisible.value = true
            } else {
                // For an in-store target in an eat-first-pay-later shop with no table chosen, no
                // conversion request is sent; only the success path in
                // changeOrderTypeSuccessCoroutine runs.
                if (targetType == "in-store" && ShopUtil.getServiceMethod(getShopRepository())
                        .equals("eat_first_pay_later") && tableNum == null
                ) {
                    viewModelScope.launch {
                        changeOrderTypeSuccessCoroutine()
                    }
                    return@launch
                }
                // The loading dialog must be hidden on both result paths, since no other path
                // closes it.
                ToastManager.showDialog()
                val orderRepository = orderRepository
                val result = (targetOrderType.value.let {
                    orderRepository.orderTypeConvert(
                        orderId = orderIdState.value,
                        shopId = ShopUtil.getShopId2(getShopRepository()),
                        targetType = targetOrderType.value!!,
                        targetTableNum = tableNum,
                        targetBarTabName = barTabName,
                        numberOfDiners = dining,
                    )
                })
                if (result.isSuccess) {
                    val data = result.getOrNull()
                    ToastManager.hide()
                    ToastManager.showError(
                        StringUtils.getString(R.string.change_successful)
                    )
                    // The cancel reason is cleared on both success and failure, so a later dialog
                    // starts empty.
                    clearCancelReason()
                    // 通知刷新桌台列表
                    OrderListEvents.refreshEvents.emitWithDebugLog(
                        EventModel(
                            "event_table_list_refresh",
                            if (tableNum.isNullOrEmpty()) listOf(getTableCode())
                            else listOf(tableNum, getTableCode())
                        )
                    )
                    // The detail is refreshed before printing, but the printed values come only
                    // from this response.
                    refreshOrderDetail()
                    // 打印
                    val targetPickUpCode = data?.target_pick_up_code
                    // An empty pick-up code prints a single space, so the meal number field is
                    // never empty. Otherwise the code gets a "#" prefix, so "12" prints as "#12".
                    val mealNumber =
                        if (targetPickUpCode.isNullOrEmpty()) " " else "#$targetPickUpCode"
                    // Both labels come from the conversion response, not the local detail, so they
                    // show the order type before and after the change as the server recorded it.
                    // Missing fields fall back to empty strings.
                    val map = mapOf(
                        Pair(
                            "meal_number",
                            mealNumber
                        ),
                        Pair(
                            "new_order_type",
                            OrderTypeLabels.orderTypeLabel(
                                type = data?.target_type ?: "",
                                tableNum = data?.target_table_num ?: "",
                                barTabName = data?.target_bar_tab_name ?: ""
                            ),
                        ),
                        Pair(
                            "original_order_type",
                            OrderTypeLabels.orderTypeLabel(
                                type = data?.source_type ?: "",
                                tableNum = data?.source_table_num ?: "",
                                barTabName = data?.source_bar_tab_name ?: ""
                            ),
                        ),
                        Pair("operator", data?.operator ?: ""),
                        Pair("change_time", data?.operate_at ?: "")
                    )
                    printOrderTypeConvertPaper(map, )
                } else {
                    ToastManager.hide()
                    ToastHelper.showErrorRes(R.string.common_fail)
                    clearCancelReason()
                }
            }
        }
    }
    fun setOnCompleted(onCompleted: (() -> Unit)?) {
        this.onCancelAction = onCompleted
    }
    @JvmName("getTabNameFn")
    fun getTabName(): MutableState<String> {
        return tabName
    }
    @JvmName("setOrderCountFn")
    fun setOrderCount(count: Int?) {
        this.orderCount = count
    }
    //获取用户会员信息
    fun getCrmUserInfo(vId: String?) {
        viewModelScope.launch {
            val crmResult =
                getCRMRepository().customerDetailForCheckout(
                    vId
                )
            if (crmResult.isSuccess) {
                val crmUserInfo = crmResult.getOrNull()!!
                // A missing point summary or current point value gives 0 points.
                crmUserInfo.point_count = (crmUserInfo.point_info?.current_point ?: 0L).toInt()
                getOrderSource().customer.value = crmUserInfo
                launchRefresh()
                // The dialog is shown only when the user lacks the "add_customer_in_sale"
                // permission.
                customerState.showDialog.value =
                    !UserPermissionUtil.checkPermission(
                        permissionStr = "add_customer_in_sale"
                    )
            }
        }
    }

    // ---- from OrderDetailViewModel.5.kt ----
    val selectedItems: MutableList<String> = ArrayList()
    var pageConfig: PageConfig? = null
    var orderId2 = ""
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
        val orderMode = flowSetting?.let { ShopUtil.toOrderMode(it, model.orderType) } ?: OrderMode.SIMPLE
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

    // ---- from OrderDetailViewModel.6.kt ----
    var pageTitle: MutableState<String> = mutableStateOf("")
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
            val orderId = orderDetail.value?.newSubOrders?.getOrNull(selectedIndex)?.id.orEmpty()
            val result = orderRepository.subOrderCancel(orderId)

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
            refreshScreen2()
        }
    }
    fun cancelAllSubOrders() {
        val orderIds = mutableListOf<String>()
        viewModelScope.launch {
            orderDetail.value?.newSubOrders?.takeIf { it.isNotEmpty() }?.forEach { orderIds.add(it.id) }
            // An order without sub-orders sends an empty id list rather than skipping the call.
            val result = orderRepository.subOrderCancelAll(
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
                OrderListEvents.refreshEvents.emitWithDebugLog(EventModel("event_table_list_refresh", listOf(tableCode2)))
            }
            ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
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
            val orderId = orderDetail.value?.newSubOrders?.getOrNull(selectedIndex)?.id.orEmpty()
            val result = orderRepository.subOrderConfirm(ShopUtil.getShopId(shopRepository), orderId)

            if (result.isSuccess) {
                // A separate coroutine, so the flag reset and refresh below do not wait for it.
                viewModelScope.launch {
                    SubOrderConfirmSubmit(this@OrderDetailViewModel, orderId).invoke()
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
            getOrderDetailSync()
        }
    }

    // ---- from OrderDetailViewModel.7.kt ----
    var showDialog: MutableState<Boolean> = mutableStateOf(false)
    var dialogMessage: MutableState<String> = mutableStateOf("")
    @JvmName("getCrmUserInfoById")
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

            val result = orderRepository.subOrderConfirmAll(
                shopId = shopId,
                orderId = orderId,
                subOrderIds = subOrderIds
            )

            result.onSuccess {
                // Each confirmed sub-order is submitted in its own coroutine, so the refresh below
                // does not wait for these submissions.
                subOrderIds.forEach { subOrderId ->
                    viewModelScope.launch {
                        SubOrderConfirmAllSubmit(this@OrderDetailViewModel, subOrderId).invoke()
                    }
                }
                refreshOrderDetail()
            }
        }
    }
    suspend fun getOrderDetailSync() {

        val orderResult = orderRepository.getParentOrderDetail(orderId.value, ShopUtil.getShopId2(shopRepository), true)
        // The loading text of the request this reload follows (placeOrder, dishRefund, reOrder …) ends with it.
        finishLoading()
        // On failure, the previously loaded detail and derived state stay as they were. Only the
        // loading indicator ends.
        if (!orderResult.isSuccess) {
            loadState.value = LoadState.Completed
            return
        }
        val orderDetail = orderResult.getOrThrow()
        this.orderDetail.value = orderDetail
        orderDetailState.value = orderDetail
        updateOrderAction(orderDetail)

        // Only table orders enable actions, and seat grouping below runs only when this is true.
        actionEnabled.value = orderDetail.flag?.is_table_order() == true
        isTableOrder.value = actionEnabled.value
        // Falls back to one diner when the order has no quantity.
        tabCount.value = orderDetail.quantity?.number_of_diners ?: 1
        associatedUserId = orderDetail.firstBillId
        // A cancelled order triggers the clean-table event and asks the main screen to refresh its
        // order list.
        if (this.orderDetail.value?.status == "CANCELLED") {
            cleanTableEvents.emitWithDebugLog(EventModel("event_clean_table_success"))
            ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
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
            // Put an empty list under each existing key rather than clearing the map so a reload
            // doesn't add duplicate entries. Seats from an earlier load keep their key with an empty list.
            seatDishMap.keys.toList().forEach { seatDishMap[it] = mutableListOf() }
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
                                seatDishMap[key] = (seatDishMap[key].orEmpty() + entry).toMutableList()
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
        val barTabOrder = if (isBarTabOrder(this.orderDetail.value)) getOrderDetailState().value else null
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
                Log.e("OrderDetailViewModel", "subscribePrintWork failed", e)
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

    // ---- from OrderDetailViewModel.8.kt ----
    /** The ordered dish's panel (return, re-order, price) is open: onSeatDishClicked opens it as checkoutInProgress. */
    val priceDialogVisible: MutableState<Boolean> get() = checkoutInProgress
    val selectedTabIndex: MutableState<Int> = mutableStateOf(0)
    val remarkText: MutableState<String> = mutableStateOf("")
    var isTakeAway: MutableState<Boolean> = mutableStateOf(false)
    var orderOrigin: MutableState<String> = mutableStateOf("")
    val leftPanelState: LeftPanelState = LeftPanelState()
    val selectionPanelState: SelectionPanelState = SelectionPanelState()
    val tabTitlesLazy: Lazy<List<String>> = lazy { emptyList() }
    val tabIdsLazy: Lazy<List<Int>> = lazy { emptyList() }
    var showTableDialog: MutableState<Boolean> = mutableStateOf(false)
    var tableNum: MutableState<String> = mutableStateOf("")
    var pickUpCode: MutableState<String> = mutableStateOf("")
    var hasTable: MutableState<Boolean> = mutableStateOf(false)
    var showMoreMenu: MutableState<Boolean> = mutableStateOf(false)
    val showTransferDialog: MutableState<Boolean> = mutableStateOf(false)
    val showUrgeDialog: MutableState<Boolean> = mutableStateOf(false)
    val isSplitMode: MutableState<Boolean> = mutableStateOf(false)
    val isSeatMode: MutableState<Boolean> = mutableStateOf(false)
    var selectionSource: SelectionSource = SelectionSource()
    val showRefundDialog: MutableState<Boolean> = mutableStateOf(false)
    val showSeatDialog: MutableState<Boolean> = mutableStateOf(false)
    val showDiscountDialog: MutableState<Boolean> = mutableStateOf(false)
    val showSplitDialog: MutableState<Boolean> = mutableStateOf(false)
    val showMergeDialog: MutableState<Boolean> = mutableStateOf(false)
    var currentSeatId: String = ""
    var currentSeatName: String = ""
    val showPrintDialog: MutableState<Boolean> = mutableStateOf(false)
    val showReprintDialog: MutableState<Boolean> = mutableStateOf(false)
    val submittingState: MutableState<Boolean> = mutableStateOf(false)
    val tabTitles: List<String>
        get() = tabTitlesLazy.value
    val tabIds: List<Int>
        get() = tabIdsLazy.value
    // Locks the screen after dishes are ordered when the shop setting enables it
    suspend fun tryLockScreenAfterOrderDishes() {
        val setting = ShopUtil.getShopFullSetting(shopRepository)
        // A missing setting, or any missing level of the path to the flag, counts as off, so the
        // screen stays unlocked.
        if (!setting?.operate_setting?.auto_lock_screen_setting?.after_order_dishes.orFalse()) {
            return
        }
        // Suspends the caller for 800 ms, then clears the customer screen, returns home and locks,
        // in that order.
        delay(800L)
        customerState = CustomerScreenState()
        ToastManager.sendChangePageEvent("home")
        ScreenLocker.lock()
    }
    fun updateOrderInfo(model: OrderDetailModel) {
        orderType.value = model.orderType
        orderOrigin.value = model.origin
        // Orders without a table get an empty table number and id, and hasTable is false.
        tableNum.value = model.table?.table_num ?: ""
        pickUpCode.value = model.pickUpCode ?: ""
        tableId = model.table?.table_id ?: ""
        hasTable.value = model.table != null
        barTabId.value = model.bar_tab_id.orEmpty()
        barTabCustomerName.value = model.bar_tab_info?.customer_name ?: ""
    }
    fun getPaymentConfig() {
        viewModelScope.launch {
            val model = ShopUtil.getPaymentConfiguration(shopRepository)
            if (model != null) {
                showLoading.value = model.service_fee?.is_taxable.orFalse()
                lockScreenState.value = model.tax_setting?.is_dishes_inclusive_tax.orFalse()
            }
        }
    }
    fun updateOpenPrice(dishesItemId: String, price: Long?, weight: Double?) {
        viewModelScope.launch {
            orderRepository.updateOpenPrice(
                ShopUtil.getShopId(shopRepository),
                orderIdState.value,
                dishesItemId,
                price,
                weight
            ).onSuccess {
                // The order is reloaded before the dialog closes. On failure the dialog stays open
                // so the price can be retried.
                refreshOrderDetail()
                priceDialogVisible.value = false
                ToastHelper.showInfoRes(R.string.order_price_changed_success)
            }.onFailure {
                ToastHelper.showFailureIcon()
            }
        }
    }
    // Copies the current order state into the shared cart state
    fun syncCartState() {
        cartState.orderContext = orderContext
        cartState.remark = remark.orEmpty()
        cartState.seatMode.value = isSeatMode.value
        cartState.splitMode.value = isSplitMode.value
        // Exact string matches only. Any other status leaves both flags false.
        cartState.isOrdering = orderStatus.value == "ordering"
        cartState.isToConfirm = orderStatus.value == "to_confirm"
        cartState.tableNum = tableNum.value
        cartState.orderType = orderType.value
        cartState.orderDetail = orderDetail
        // Quick orders overwrite the order type set above with the take-away choice, so this check
        // must stay after that assignment.
        if (cartState.isQuickOrder) {
            cartState.orderType = if (isTakeAway.value) "take-away" else "in-store"
        }
        selectionPanelState.selection.value = selectionSource.selection.value
        // Derived from the value just copied, so it must follow that line.
        selectionPanelState.hasSelection = selectionPanelState.selection.value != null
    }
    fun urge() {
        viewModelScope.launch {
            orderRepository.urge(
                ShopUtil.getShopId(shopRepository),
                orderDetail.value?.orderId ?: ""
            ).onSuccess {
                // After a successful urge, the order is reloaded and the table list and main order
                // list are told to refresh. A failure shows nothing.
                refreshOrderDetail()
                ToastHelper.showSuccess()
                TableEventBus.events.emitWithDebugLog(
                    EventModel("event_table_list_refresh", listOf(orderDetail.value?.table?.table_id ?: ""))
                )
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
            }
        }
    }
    /**
     * Null statuses become empty strings. fulfillmentStatus is passed through unchanged.
     */
    fun OrderDetailModel.toOrderStatusModel(): Order {

        return Order(
            orderStatus = orderStatus ?: "",
            mealPrepareStatus = mealPrepareStatus ?: "",
            paidStatus = paidStatus ?: "",
            fulfillmentStatus = fulfillmentStatus
        )
    }
    fun markAsAbnormal() {
        viewModelScope.launch {
            // If there are no sub-orders or selectedIndex is out of range, the id is empty.
            val id = orderDetail.value?.newSubOrders?.getOrNull(selectedIndex)?.id.orEmpty()
            orderRepository.markSubOrderAbnormal(id).onSuccess {
                isLoading.value = true
                refreshOrderDetail()
            }
        }
    }

    // ---- from OrderDetailViewModel.9.kt ----
    var orderIdState: MutableState<String> = mutableStateOf("")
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
    @JvmName("getOrderIdFn")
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
    @JvmName("getTableCodeFn")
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
                    reasonMessage = reasonMessage,
                    pinCode = pinCode,
                )
            if (result.isSuccess) {
                val resultModel = result.getOrNull()
                if (resultModel?.foodBackRecordId?.isNotEmpty().isTrue()) {
                    // Launched as its own coroutine so the refresh events below are not held up by
                    // it.
                    viewModelScope.launch { CancelOrderSuspend(this@OrderDetailViewModel, result) }
                }
                OrderListEvents.refreshEvents.emitWithDebugLog(EventModel("event_table_list_refresh", setOf(tableCode2)))
                val mainEventSource =
                    GlobalEventsManager.getEventFlow()
                mainEventSource.emit(EventModel("main_event_refresh_order"))
                getEventFlow2().emitWithDebugLog(EventModel(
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
            getEventFlow2().emitWithDebugLog(EventModel("event_clean_table_failed"))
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

    // ---- from OrderDetailViewModel.10.kt ----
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
                ToastHelper.showSuccessText(msg)
                clearSearchKeyword()
            }
            result.onFailure {
                ToastHelper.showFailureIcon()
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
                OrderListEvents.refreshEvents.emitWithDebugLog(EventModel("event_table_list_refresh", listOf(tableCode2)))
                //通知订单列表刷新订单列表
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                eventFlow2.emitWithDebugLog(EventModel("event_clean_table_success", true))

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
                val requiresAuthorization = UserPermissionUtil.checkNoPermission("check_out")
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
    lateinit var userRepository3: UserRepository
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

    // ---- from OrderDetailViewModel.11.kt ----
    fun checkPermissionDishRefund(dishCount: Int) {
        viewModelScope.launch {
            // Without the permission, the count is stored and a manager's PIN is asked for (the
            // canSplit dialog). Otherwise the refund is requested at once with empty callbacks.
            if (UserPermissionUtil.checkNoPermission("cancel_product")) {
                orderCount = dishCount
                getCanSplit().value = true
            } else {
                requestDishRefund(
                    dishCount,
                    onSuccess = {
                    }, onFailure = {
                    }
                )
            }
        }
    }
    fun checkPermissionCancelOrder(reasonEnum: String, reasonMessage: String) {
        viewModelScope.launch {
            if (UserPermissionUtil.checkNoPermission("cancel_order")) {
                cancelReasonEnum.value = reasonEnum
                setPickUpCode(reasonMessage)
                getHasNewSubOrders().value = true
            } else {
                // Self pick-up and self-delivery orders are cancelled by order id with an empty
                // message. All other orders pass the reason message.
                if (getOrderDetail().value?.isSelfPickUp().isTrue
                    || getOrderDetail().value?.isSelfDeliveryNotFromMerchant().isTrue
                ) {
                    requestCancelOrderById(getOrderIdState().value, reasonEnum, "")
                } else {
                    requestCancelOrder(reasonEnum, reasonMessage)
                }
            }
        }
    }
    fun clearCancelReason() {
        cancelReasonEnum.value = null
        cancelReasonMessage.value = ""
    }
    fun getShopOperateSetting() {
        viewModelScope.launch {
            // The dialog is shown only when the permission check returns false.
            customerState.showDialog.value =
                !UserPermissionUtil.checkPermission("add_customer_in_sale")
        }
    }
    fun placeOrder(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The fare check comes before the cart check, so an unsupported fee mode reports that
            // error even when the cart is empty.
            if (ShopUtil.isFareV2Enabled().not()) {
                ToastHelper.showErrorRes(R.string.common_fee_v1_not_support)
                return@launch
            }

            // 如果购物车中没有菜品，直接提示失败
            if (getCartItems().isEmpty()) {
                ToastHelper.showErrorRes(R.string.common_fail)
                return@launch
            }

            setInputText(StringUtils.getString(R.string.common_loading))

            // 调用仓库方法添加订单
            val result = orderRepository.tableOrderAddDishes(
                ShopUtil.getShopId2(shopRepository),
                orderIdState.value,
                orderType.value,
                getAmountText().value,
                getCartItems().map {
                    it.createOrderRequestParams(
                        it.openPrice.value,
                        if (it.dishModel.is_weight_dishes.isTrue) MoneyFormatter.parseNumber(
                            it.weight.value,
                            MoneyFormatter.weightPlaces
                        ).toDouble() else null,
                        if (getIsTableOrder().value) it.seatNumber else null
                    )
                },
                getTabCount().value
            )

            if (result.isSuccess) {
                val order = result.getOrThrow()

                // The print job runs in its own CoroutineScope rather than viewModelScope, so
                // clearing this view model does not cancel it. It is started before reset() and
                // receives the returned order.
                CoroutineScope(Dispatchers.IO).launch {
                    placeOrderSuspend(order)
                }

                // Only a successful order clears the cart; on failure the cart items stay in
                // place.
                reset()

                //  完成订单后，清空顾客输入姓名
                customerName.value = ""
                refreshOrderDetail()
                // The table list is refreshed only when a table code is present.
                if (tableCode2.isNotEmpty()) OrderListEvents.refreshEvents.emitWithDebugLog(EventModel(
                        "event_table_list_refresh",
                        listOf(getTableCode2())
                    )
                )
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                clearSearchKeyword()
                ToastHelper.showErrorRes(R.string.order_success)
                // 下单成功,尝试锁屏
                tryLockScreenAfterOrderDishes()
                onResult(true)
            } else {
                val exception = result.exceptionOrNull()
                // If the failed result carries no exception, onResult is never called.
                if (exception != null) {
                    // This when has no else branch. Any other exception type skips
                    // handleOrderError but still reaches onResult(false).
                    when (exception) {
                        // 处理订单菜品无效异常
                        is OrderDishesInvalidException -> {
                            handleOrderError(exception, exception.failedDishesItems)
                        }

                        // 处理订单菜品售罄异常
                        is OrderDishesOutOfStockException -> {
                            handleOrderError(exception, exception.failedDishesItems)
                        }

                        // 处理账单支付中加菜异常
                        is PayingBillAddDishException -> {
                            handleOrderError(exception)
                        }

                    }
                    onResult(false)
                    clearSearchKeyword()
                }

            }
        }
    }
    fun clearSelectedDishIds() {
        if (selectedDishIds.isNotEmpty()) selectedDishIds.clear()
    }
    fun changePeopleDiningNumber(dinnerCount: Int) {
        // Does nothing while the tab count is null.
        if (getTabCount().value != null) {
            viewModelScope.launch {
                // The displayed count changes before the server call and is not restored if the
                // call fails. Only success shows a toast.
                getTabCount().value = dinnerCount
                val dinerNumber = orderRepository.updateNumberOfDiners(
                    orderIdState.value,
                    ShopUtil.getShopId2(shopRepository),
                    getTabCount().value ?: 1
                )
                if (dinerNumber.isSuccess) {
                    ToastHelper.showErrorRes(R.string.change_successfully)
                }
            }
        }
    }
    fun printDishesItems(
        dishesItems: List<DishesItem>, isRePrint: Boolean, printCondition: String
    ) {
        viewModelScope.launch {
            printKitchenReceiptSuspend(
                isRePrint,
                dishesItems.toMutableList(),
                printCondition
            )
        }
    }

    // ---- from OrderDetailViewModel.12.kt ----
    fun clearTemporaryCode() {
        viewModelScope.launch {
            ToastHelper.showLoading()

            val tableRepo = tableRepository
            val shopRepo = shopRepository
            val shopId = ShopUtil.getShopId2(shopRepo)
            val tableCode = tableCode2

            val result = tableRepo.clearTemporaryCode(shopId, tableCode)

            // The table-code loading is hidden on both success and failure, before the matching
            // toast.
            result.onSuccess {
                hideTableCodeLoading()
                ToastHelper.showSuccess()
            }

            result.onFailure {
                hideTableCodeLoading()
                ToastHelper.showFailure()
            }
        }
    }
    fun printOrder(isSplitBill: Boolean) {
        viewModelScope.launch {


            val shopRepo = shopRepository
            val serviceType = ShopUtil.getServiceType(shopRepo)
            // The e_menu service type takes precedence over isSplitBill and always prints
            // "origin".
            val printType = if (serviceType == "e_menu") {
                "origin"
            } else if (isSplitBill) {
                "sub"
            } else {
                "parent"
            }

            val fakeSubOrderId: String? = if (printType == "sub") {
                (getOrderDetail().value?.newSubOrders?.size ?: 0).let {
                    // A sub print needs a valid selected index. A null sub-order list counts as
                    // size 0, so the job stops before any printing. With 2 sub orders, index 2
                    // gives 2 - 1 < 2 and returns.
                    if (it - 1 < getSelectedIndex()) return@launch
                }
                // Falls back to the whole order id when the selected sub order has no id.
                getOrderDetail().value?.newSubOrders?.getOrNull(getSelectedIndex())?.id ?: getOrderIdState().value
            } else {
                getOrderIdState().value
            }


            // Set by the printer callbacks below
            val hasPhysicalPrinter = Ref.BooleanRef()
            // Both flags start false, and only the printer callbacks set them.
            var hasUniversalPrinter = Ref.BooleanRef()

            val order = orderDetail.value
            if (order != null) {
                if (isSplitBill) {
                    val currentSubOrder = order.newSubOrders?.getOrNull(selectedIndex)
                    if (currentSubOrder != null) {
                        PrinterHelper.printOrderTickets(
                            orderType = PrinterHelper.toCustomerOrderType(order.orderType),
                            universalPrinters = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository)),
                            physicalPrinterAction = {
                                hasPhysicalPrinter.element = true
                            },
                            universalPrinterAction = {
                                hasUniversalPrinter.element = true
                            },
                            coroutine = { ctx, _ ->

                                val result : Boolean? = suspendCoroutine {
                                    // Bridges the callback into a suspend call. The coroutine
                                    // resumes once, with the ticket result.
                                    viewModelScope.launch {
                                        val list  = listOf(
                                            SubOrderModel(
                                                id = currentSubOrder.id,
                                                quantity = currentSubOrder.quantity,
                                                note = currentSubOrder.note,
                                                customerName = currentSubOrder.customerName,
                                            )
                                        )
                                        val result = PrinterHelper.printSubOrderTicket(ctx = ctx, orderId = order.id, subOrders = list)
                                        it.resume(result)
                                    }
                                }
                                hasUniversalPrinter.element = result == true
                            },

                            )
                    }
                } else {
                    PrinterHelper.printOrderTickets(
                        orderType = PrinterHelper.toCustomerOrderType(order.orderType),
                        universalPrinters = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository)),
                        physicalPrinterAction = {
                            hasPhysicalPrinter.element = true
                        },
                        universalPrinterAction = {
                            hasUniversalPrinter.element = true
                        },
                        coroutine = { ctx, _ ->
                            suspendCoroutine<Boolean?> {
                                // In this path the ticket result is not written to a flag, so
                                // hasUniversalPrinter changes only through universalPrinterAction.
                                viewModelScope.launch {
                                    val result = PrinterHelper.printOrderTicket(ctx = ctx, orderModel = order)
                                    it.resume(result)
                                }
                            }
                        },

                        )
                }
            }

            // The print request is sent even when the order detail is null or the selected sub
            // order is missing, and local ticket printing was then skipped.
            val result = printRepository.printOrder(
                shopId = ShopUtil.getShopId2(shopRepository),
                orderId = orderIdState.value,
                subOrder = fakeSubOrderId,
                printType = printType,
                printAction = listOf("customer")
            )

            val hasPrintFailure = result == 15006
            val needUserSelectPrinter = result == 27005

            // Only a result of 0 counts as success.
            val printSuccess : Boolean = result == 0


            // Only these branches set canEditPrice. Every other outcome shows the "printing"
            // toast, even when result is not 0, as long as neither branch matched.
            if (hasPhysicalPrinter.element && (needUserSelectPrinter || hasPrintFailure)) {
                canEditPrice.value = true
            } else if (!hasPhysicalPrinter.element && (hasUniversalPrinter.element || hasPrintFailure) && !printSuccess) {
                canEditPrice.value = true
            } else {
                ToastHelper.showSuccessRes(R.string.printer_printing)
            }
        }
    }

    // ---- from OrderDetailViewModel.13.kt ----
    var isGiftCardQueryLoading by mutableStateOf(false)
    var isPrintDialogVisible = mutableStateOf(false)
    var isRecessPrintOpen by mutableStateOf(true)
    var tableCode2: String get() = tableId; set(value) { tableId = value }  // .13's name for the table id
    fun confirmCreateTabName(tabName: String) {
        viewModelScope.launch {
            // Stored before the check so the later order page or bar tab mode switch reads the
            // same name.
            tabName2.value = tabName
            dishCancelVisible.value = false
            ToastManager.showMessage(StringUtils.getString(R.string.common_loading))
            val checkBarTabExistResp =
                barTabRepository.checkBarTabExist(ShopUtil.getShopId2(shopRepository), tabName2.value)
            if (checkBarTabExistResp.isSuccess) {
                // Loading is hidden on both paths before any navigation or error handling.
                ToastManager.hide()
                if (errorMessage2.value != null) {
                    openOrderPage("bar_tab", tabName = tabName2.value)
                } else {
                    viewModelScope.launch { switchToBarTabMode() }

                }
            }
            checkBarTabExistResp.exceptionOrNull()?.let { exception ->
                ToastManager.hide()
                handleOrderError(BarTabExistException()){}
            }
        }
    }
    /**
     * Returns false while orderDetail is still null, not only for gift card orders.
     */
    fun isNotGiftCardOrder(): Boolean = orderDetail.value?.isGiftCardOrder() == false
    suspend fun createBarTab(
        customerName: String?,
        transactionId: String?,
        transactionId2: String?,
        authAmount: Long?,
        cardNumber: String?,
        cardType: String?,
        deviceId: String?,
        deviceName: String?,
        edcType: String?,
        authCode: String?,
        entryMethod: String?,
        transactionTime: Long?,
        rrn: String?,
        paySubChannel: String?,
    ) {
        ToastManager.showMessage(StringUtils.getString(R.string.common_loading))

        barTabRepository.createBarTab(
            ShopUtil.getShopId2(shopRepository),
            transactionId,
            transactionId2,
            authAmount,
            customerName.orEmpty(),
            cardNumber,
            cardType,
            deviceId,
            deviceName,
            edcType,
            authCode,
            entryMethod,
            transactionTime,
            rrn,
            paySubChannel,
        ).onSuccess {
            ToastHelper.showInfoText(StringUtils.getString(R.string.common_success))
        }.onFailure {
            handleError(it,this::loadOrderDetailByIdSharedActions)
        }
        // Runs after either outcome, so the loading toast shown above is always dismissed.
        ToastManager.hide()
    }
    fun collectDistinctDishes(isSubOrder: Boolean): List<DishesItem> {
        val subListItems =
            if (isSubOrder) {
                orderDetail.value?.newSubOrders.orEmpty().toMutableList()
            } else {
                // New sub-orders come first and history ones are appended, which sets which
                // duplicate survives below.
                orderDetail.value?.newSubOrders.orEmpty().toMutableList().apply {
                    addAll(orderDetail.value?.hisSubOrders.orEmpty())
                }
            }
        val cacheRacks = ArrayList<DishesItem>()
        subListItems.forEach {
            cacheRacks.addAll(it.dishesItems.items.orEmpty())
        }
        // distinctBy keeps the first item per spuId, so a dish in a new sub-order wins over the
        // same spuId in a history one, and items differing only in other fields collapse into one.
        return cacheRacks.distinctBy { it.spuId }
    }
    fun loadTableCode() {
        // With an empty tableCode2 no query runs and tableCodeModel keeps whatever it held.
        if (tableCode2.isNotEmpty()) {
            viewModelScope.launch {
                // Cleared before the query so a failed lookup leaves null instead of the previous
                // table's model.
                tableCodeModel.value = null

                tableRepository.queryTableCode(tableCode2).onSuccess {
                    tableCodeModel.value = it
                }
            }
        }
    }

    // ---- from OrderDetailViewModel.14.kt ----
    fun dishRefund(quantity: Int, pinCode: String, completeInvoke: () -> Unit, failInvoke: () -> Unit) {
        viewModelScope.launch {
            setInputText(StringUtils.getString(R.string.common_loading))
            // Falls back to "other" when the selected index is outside the reason list
            val reason =
                if (getSelectedTabIndex().value >= getSeatNames().size) "other" else getSeatNames()[getSelectedTabIndex().value]
            // The remark is sent only when the reason is "Other reason" and the filter text is not
            // blank. Otherwise an empty remark goes with the request.
            val remarkValue =
                if (reason == "Other reason" && getTableFilter().value.isNotBlank()) getTableFilter().value else ""
            tableRepository.returnDishes(
                ShopUtil.getShopId2(shopRepository),
                getOrderId().orEmpty(),
                getSelectedDish().value?.id ?: "",
                quantity,
                remarkValue,
                reason,
                pinCode
            ).onSuccess { dishRefundResultModel ->
                viewModelScope.launch {
                    // Runs in its own coroutine, so the reset, refresh events and detail reload
                    // below do not wait for it.
                    DishRefundSubmit(this@OrderDetailViewModel, dishRefundResultModel).invoke()
                }
                completeInvoke()
                // Clears the selection state once the refund succeeds.
                getSelectedDish().value = null
                setShopId("")
                getKitchenBusy().value = false
                // Carries tableId so the table list knows which table changed.
                OrderListEvents.refreshEvents.emitWithDebugLog(EventModel("event_table_list_refresh", listOf(tableId)))
                ToastManager.eventFlow.emit(EventModel("main_event_refresh_order"))
                refreshOrderDetail()
            }.onFailure {
                failInvoke()
                // API errors show the server message, and no toast appears when that message is
                // null. Any other error shows the generic refund-failed toast.
                if (it is CommonApiException) {
                    it.msg?.let { it1 -> ToastHelper.showErrorText(it1) }
                } else {
                    ToastHelper.showFailureIcon(R.string.dishes_refund_failed)
                }
            }
            // Runs after both the success and the failure path.
            clearSearchKeyword()
        }
    }
    val _showWalletBalance = mutableStateOf(false)
    val _walletData = mutableStateOf<WalletResult?>(null)
    val payType = mutableStateOf(-1)
    fun printOrderTypeConvertPaper(printData: Map<String, Any>) {
        viewModelScope.launch {
            val printer =
                printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId2(shopRepository))
            PrinterHelper.printList(
                panelKey = "order_type_convert",
                universalPrinter = printer,
                isShowLoading = true,
                printSuccess = {},
                getCallbackPrintData = {
                    printData.toJsonString()
                }
            )
        }
    }
    fun printTag() {
        viewModelScope.launch {
            val printTagManager = PrintTagManager(orderRepository,shopRepository,printerRepository,
                cloudPrinterRepository)
            // Falls back to an empty order id when no order detail is loaded.
            printTagManager.printTag(getOrderDetail().value?.orderId?:"",{
                // Mirrors the print manager's loading state into the UI flag.
                isLoading2.value = false
            },{ ToastHelper.showLoading(R.string.printer_hint) })
        }
    }

    // ---- names the merged pieces call, pointed at the merged members ----
    /** The order detail's own load state (loadState4). */
    val loadState2 get() = loadState4
    @Suppress("PropertyName")
    val _canEditPrice get() = canEditPrice
    /** The order shown (its detail). */
    val orderInfo get() = orderDetail
    /** Puts the customer on the order (updateCustomer) and on the customer display's member panel. */
    fun bindCustomer(customer: CustomerModel) = updateCustomer(customer, true).also { orderTabState.customer().value = customer }
    /** Takes the customer off the order ([isDeleteCustomer]: the customer was deleted). */
    fun disassociateOrder(isDeleteCustomer: Boolean) = associateOrder(isDeleteCustomer)
    /** Loads the order again. */
    fun refresh() = refreshOrderDetail()
    /** Opens a bar tab under [tabName] (confirmCreateTabName). */
    fun createTabName(tabName: String) = confirmCreateTabName(tabName)
    @JvmName("getSeatNumberEnabledFn")
    fun getSeatNumberEnabled(): MutableState<Boolean> = seatNumberEnabled
    @JvmName("getDishCancelVisibleFn")
    fun getDishCancelVisible(): MutableState<Boolean> = dishCancelVisible
    /** Runs when the bar tab dialog closes. */
    var onCloseCallback: (() -> Unit)? = null
    /** Runs when the bar tab action completes (setOnCompleted). */
    @set:JvmName("setOnCompletedValue")
    var onCompleted: (() -> Unit)?
        get() = onCancelAction
        set(value) = setOnCompleted(value)
    /** The open-price keypad is opened (for the page titled [title]). */
    fun openKeyboard(title: MutableState<String>) {
        priceDialogVisible.value = true
    }
    val pageTitle2 get() = pageTitle
    @get:JvmName("weightCalculatorValue")
    val weightCalculator: MutableState<CalculatorInputModel> get() = weightCalculatorState
    @get:JvmName("priceCalculatorValue")
    val priceCalculator: MutableState<CalculatorInputModel> get() = calculatorState
    val currentOrderDetail get() = orderDetail
    /** Saves an ordered dish's open price and / or weight. */
    fun updateDishPriceAndWeight(dishesItemId: String, price: Long?, weight: Double?) = updateOpenPrice(dishesItemId, price, weight)
    /** The dish-cancel dialog (how many of the selected dish go back) is shown. */
    val cancelProductDialogVisible = mutableStateOf(false)
    /** The shop's dishes (to find an ordered dish's catalogue entry). */
    val dishEntities: List<DishModelEntity> get() = dishes
    val seatModeEnabled get() = seatNumberEnabled
    /** The seat picked for the next dishes (seat mode). */
    val selectedSeatId = mutableStateOf<Int?>(null)
    /** The table (or bar tab) the order is on. */
    val tableName get() = tableNum
    /** The order types this order may switch to. */
    val headerInfo: List<String> get() = orderTypeTags
    /** The staff member who took the order. */
    val staffName: MutableState<String> get() = mutableStateOf(orderDetail.value?.user?.name.orEmpty())
    /** When the order was taken. */
    val orderTime: MutableState<String> get() = mutableStateOf(orderDetail.value?.create_at?.let { DateFormatter.format(it, "yyyy-MM-dd HH:mm") }.orEmpty())
    /** The top bar's order actions are offered. */
    val showHeaderActions = mutableStateOf(true)
    /** The order detail is left (the screen closes). */
    val backEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    fun onBackClick() {
        backEvents.tryEmit(Unit)
    }
    fun printBill() = printOrder(false)
    fun printOrder() = printOrder(false)
    /** Opens the move-table page for this order (as the more menu's move does). */
    fun transferTable() = tables.TablesProvider.changeTable(tableCode2, tableNum.value, orderDetail.value?.table?.table_status,
        orderIdState.value, orderDetail.value?.payment?.checkout_method)
    /** The diners picker is shown (its confirm: changePeopleDiningNumber). */
    val guestCountDialogVisible = mutableStateOf(false)
    fun editGuestCount() {
        guestCountDialogVisible.value = true
    }
    /** The order remark input is shown. */
    val remarkDialogVisible = mutableStateOf(false)
    fun editRemark() {
        remarkDialogVisible.value = true
    }
    fun urgeOrder() = urge()
    @get:JvmName("searchDialogVisibleState")
    val searchDialogVisible: MutableState<Boolean> get() = searchOrderVisible
    /** Loads the order again. */
    fun loadData() = refreshOrderDetail()
    /** The order is closed: its table is cleaned (cancel-and-clean with no reason). */
    fun closeOrder() = cancelOrderPinDeliveryOrder(orderIdState.value, tableId, "")
    /** The order's dishes, one line per dish. */
    fun getPrintDishList(): List<DishesItem> = collectDistinctDishes(false)
    /** Re-prints the kitchen ticket of the chosen dishes. */
    fun printDishes(dishes: List<DishesItem>) = printDishesItems(dishes, true, "reprint")
    /** The staff picker for handing the order over is shown. */
    val selectAccountDialogVisible = mutableStateOf(false)
    val shiftStaffList: List<com.fensaren.data.shop.model.OnGoingShiftStaffItemModel> get() = onGoingShiftStaffList
    /** Hands the order over to the staff member [userId]. */
    fun selectStaff(userId: String?) = transferOrder(userId)
    /** The order type picker is shown. */
    val selectOrderTypeDialogVisible = mutableStateOf(false)
    val staffOrderTypes: List<String> get() = orderTypeTags
    /** Empties the cart of dishes not yet sent. */
    fun clearShopCart() = reset()
    @JvmName("getCanEditPriceFn")
    fun getCanEditPrice(): MutableState<Boolean> = canEditPrice
    /** The order's source as printed on its receipts (orderSourceState). */
    val tableNumberState get() = orderSourceState
    @Suppress("PropertyName")
    val _tableNumberState get() = orderSourceState
    @Suppress("PropertyName")
    val _orderIdState get() = orderIdState
    @Suppress("PropertyName")
    val _orderType get() = orderType
    @Suppress("PropertyName")
    val _orderDetail get() = orderDetail
    /** The rounds (sub orders) a customer added custom data to; their times are shown. */
    val seatList = mutableStateListOf<String>()
    /** The order's more-actions menu is open. */
    val printing = mutableStateOf(false)
    /** The customer screens the order is mirrored to. */
    val cdsModels get() = cdsList
    /** The customer screen's left panel as the order tab drives it. */
    val orderTabState by lazy { OrderTabState(leftPanelState) }
    /** The order's customer as picked on this screen (customerState). */
    val orderSource by lazy { OrderCustomerSource { customerState } }
    /** The cart as the shop-cart panel reads it; filled by syncCartState. */
    val cartState = OrderCartState()
    /** The order the cart belongs to. */
    val orderContext: String get() = orderIdState.value
    /** The dishes picked for the order; more may be added while its dishes are editable. */
    val orderCart by lazy { OrderCartView(cartItems) { isDishesEditable.value } }
    /** The customer screen's page (0 idle, 1 the order). */
    val orderDetailStateHolder get() = orderDetailCache
    /** The clean-table result events. */
    val eventFlow2 get() = cleanTableEvents
    /** The bill the customer is linked with: the order's first bill. */
    val orderNo: String? get() = orderDetail.value?.firstBillId
    /** The action sent with a delivery order's cancel-and-clean-table request. */
    val orderNumber2: String get() = cancelActionKey
    /** The id of the payment the screen was opened for ("" when none). */
    var pendingPayId: String = ""
    /** A temporary table code is being generated or loaded. */
    val tableCodeLoading = mutableStateOf(false)
    /** The CRM repository under the name the customer lookups use. */
    val customerRepository get() = crmRepository
    /** The order's status state (ordering / to_pay / to_confirm) as the table order pieces name it. */
    val tableStatusState get() = tableCode

    /** Loads the order shown on the screen. */
    suspend fun refreshPageData() = getOrderDetailSync()

    /** Whether the shop has receipt printers (read again when the page opens). */
    val hasReceiptPrinter = mutableStateOf(false)
    suspend fun reloadPrinters() {
        hasReceiptPrinter.value = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId(shopRepository)).isNotEmpty()
    }

    fun dismissOrderDialog() {
        showDialog.value = false
    }

    fun dismissOrderPrompt() {
        dialogMessage.value = ""
    }

    fun hideTableCodeLoading() {
        tableCodeLoading.value = false
    }

    /** Tells the table list to refresh this order's table. */
    suspend fun refreshTables() {
        OrderListEvents.refreshEvents.emitWithDebugLog(EventModel("event_table_list_refresh", listOf(tableId)))
    }

    /** Reloads the order the screen shows. */
    fun reloadOrder() = reloadOrder(orderIdState.value)

    /** The order's print state is re-read after it was printed. */
    fun onOrderPrinted() {
        printing.value = false
    }

    fun finishLoading() = setInputText("")

    /** The order's status fields as the status strategies read them. */
    fun buildOrderSummary(detail: OrderDetailModel): Order = detail.toOrderStatusModel()

    /** The loaded detail is applied again (order action, type labels). */
    fun handleOrderDetailLoaded(model: OrderDetailModel) {
        updateOrderAction(model)
        updateOrderInfo(model)
    }

    /** Error with the bar tab dialog's cancel action. */
    fun handleOrderError(error: Throwable, onCancel: () -> Unit) = handleError(error, onCancel)

    fun handleOrderError(error: Throwable) = handleOrderError(error, null)

    fun getIsTableOrder(): MutableState<Boolean> = isTableOrder

    /** The refund reasons offered for a dish (the cancel reason list). */
    fun getSeatNames(): List<String> = dishListFlow()

    /** The free-text refund reason. */
    fun getTableFilter(): MutableState<String> = cancelReasonMessage

    fun setShopId(id: String) {
        pendingOrderId = id
    }

    /** The kitchen request of the dish refund is running. */
    fun getKitchenBusy(): MutableState<Boolean> = isLoading2

    /** Cancels the order with the reason (cancelOrder with no manager PIN). */
    fun requestCancelOrder(reasonEnum: String, reasonMessage: String) =
        cancelOrder(reasonEnum, reasonMessage, "", {}, {})

    /** Cancels a self pick-up / self-delivery order by id. */
    fun requestCancelOrderById(orderId: String, reasonEnum: String, reasonMessage: String) {
        orderIdState.value = orderId
        requestCancelOrder(reasonEnum, reasonMessage)
    }

    /** Refunds [count] of the selected dish with no manager PIN. */
    fun requestDishRefund(count: Int, onSuccess: () -> Unit, onFailure: () -> Unit) =
        dishRefund(count, "", onSuccess, onFailure)

    /** Re-reads the order after a bar tab action failed. */
    fun loadOrderDetailByIdSharedActions() = refreshOrderDetail()

    /**
     * Changes the order to [orderType] (handleChangeOrderType): a bar tab under [tabName], or with
     * no name yet the tab's name is asked for first (then this runs again with it).
     */
    fun openOrderPage(orderType: String, tabName: String = "") {
        barTabDialogVisible.value = false
        handleChangeOrderType(orderType, null, null, tabName.ifEmpty { null })
    }

    /** No bar tab under the name exists yet: the screen asks for the pre-auth of a new one. */
    suspend fun switchToBarTabMode() {
        orderType.value = "bar_tab"
        barTabDialogVisible.value = true
    }

    /** The dish-cancel PIN dialog's detail of the dish (its price and count) is shown. */
    val isPriceChangeAllowed = mutableStateOf(false)
    /** The order-cancel PIN dialog's detail of the order (its amount and staff) is shown. */
    val isKitchenPrintEnabled = mutableStateOf(false)
    /** The cancel of a split-checkout order is confirmed first (then the cancel reason is asked). */
    val barTabVisible = mutableStateOf(false)

}

/*
 * Merge record: the declarations below stood in the split files of this class (named above each
 * group). The merged class keeps one declaration of each name, so these repeats, with the types and
 * initial values the parts gave them, are kept here for reference and compile as a comment.
 *
 * OrderDetailViewModel.2.kt:
    import androidx.compose.runtime.mutableStateMapOf
    import com.fensaren.data.bar_tab.repository.BarTabRepository
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.table.model.TableCodeModel
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    class OrderDetailViewModel(
    private val printRepository: PrintRepository,
    private val dishRepository: DishRepository,
    private val orderRepository: OrderRepository,
    private val barTabRepository: BarTabRepository,
    private val userRepository: UserRepository,
    private val checkoutRepository: CheckoutRepository,
    private var orderId = mutableStateOf("")
    private var orderDetail2 = mutableStateOf<OrderDetailModel?>(null)
    private var checkoutInProgress = mutableStateOf(false)
    private var currentOrderId: String = ""
    private var isOrderLocked = mutableStateOf(false)
    val guestCount = mutableStateOf(0)
    private var isRefreshing = mutableStateOf(false)
    private var orderType = mutableStateOf("in-store")
    private var orderChannelType = mutableStateOf("merchant")
    private var associatedUserId = ""
    private val dishListFlow by lazy { CancelReasonCodes.instance }
    private val orderListFlow by lazy { CancelReasonResIds.instance }
    private var selectedIndex: Int = 0
    var pendingTextState = mutableStateOf("")
    private var cloudPrinterNameText = mutableStateOf("")
    private var isLoading2 = mutableStateOf(false)
    private var cleanTableEvents = MutableSharedFlow<EventModel>()
    private val isRefreshing3 = mutableStateOf(false)
    val canPrint = mutableStateOf(false)
    val canEditPrice = mutableStateOf(false)
    private var tableId: String = ""
    private var tableCodeModel = mutableStateOf<TableCodeModel?>(null)
    private var printReceiptItems: List<PrintReceiptItemModel> = mutableListOf()
    val isSubmitting = mutableStateOf(false)
    val seatDishMap = mutableStateMapOf<String, List<SeatDishListItemModel>>()
    private val isEmployeeSet = mutableStateOf(false)
    private var pendingOrderId = ""
    private var onGoingShiftStaffList: List<OnGoingShiftStaffItemModel> = mutableListOf()
    val selectedDishIds = mutableStateListOf<String>()
    private var pendingIndex: Int? = null
    private val isDishesEditable = mutableStateOf(false)
    private val cancelActionKey = "cancel"
    private var onCancelAction: (() -> Unit)? = null
    val shopId = ShopUtil.getShopId2(shopRepository)
    val preTableCode = getTableCode2()
 * OrderDetailViewModel.3.kt:
    import androidx.compose.runtime.snapshots.SnapshotStateList
    import bus.EventBusHolder
    import com.fensaren.data.order.exception.OrderDishesInvalidException
    import com.fensaren.data.order.exception.OrderDishesOutOfStockException
    import com.fensaren.data.order.exception.PayingBillAddDishException
    import com.fensaren.module_order.common.model.createOrderRequestParams
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    import ext.orFalse
    class OrderDetailViewModel(
    private val printRepository: PrintRepository,
    private val orderRepository: OrderRepository,
    private val crmRepository: CRMRepository,
    ) : OrderBaseViewModel() {
    private var seatCount: Int = 0
    var currentUser: User? = null
    var orderId: MutableState<String> = mutableStateOf("")
    var orderDetail: MutableState<OrderDetailModel> = mutableStateOf(OrderDetailModel())
    var checkoutInProgress: MutableState<Boolean> = mutableStateOf(false)
    var currentOrderId: String? = null
    var dishPriceText: MutableState<String> = mutableStateOf("")
    var isRefreshing2: MutableState<Boolean> = mutableStateOf(false)
    val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow()
    val isEmployeeSet: MutableState<Boolean> = mutableStateOf(false)
    var cancelReasonText: String = ""
    private var pendingOrderId: String? = null
    val selectedDishIds = mutableStateListOf<String>()
    val orderRepositoryResult = orderRepository.addDishesToTableOrder(
    val priceSale = if (dishesItem.is_open_price && dishesItem.is_weight_dishes.orFalse()) {
 * OrderDetailViewModel.4.kt:
    import com.fensaren.data.bar_tab.repository.BarTabRepository
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    import app.events3.OrderListEvents
    import ext.orFalse
    import kotlinx.coroutines.flow.y0_2
    class OrderDetailViewModel : OrderBaseViewModel() {
    var orderDetail2: MutableState<OrderDetailModel?> =
    var orderType = mutableStateOf("")
    var isRefreshing2: MutableState<Boolean> = mutableStateOf(false)
    private lateinit var cleanTableEvents: y0_2<EventModel>
    private var orderCount: Int? = null
    var onCancelAction: (() -> Unit)? = null
    lateinit var printerRepository: PrinterRepository
    val canEditPrice: MutableState<Boolean> = mutableStateOf(false)
    private val tabName = mutableStateOf("")
    lateinit var bottomSheetVisible: MutableState<Any?>
    lateinit var discountState: MutableState<Any?>
    val isSubmitting = mutableStateOf(false)
    private val canCancel = mutableStateOf(false)
    val shopRepository = getShopRepository()
    val orderRepository = getOrderRepository()
    val orderRepository = getOrderRepository()
 * OrderDetailViewModel.5.kt:
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    private val crmRepository: CRMRepository,
    ) : OrderBaseViewModel() {
    private var orderId: MutableState<String> = mutableStateOf("")
    private var orderDetail2: MutableState<OrderDetailModel?> = mutableStateOf(null)
    var currentOrderId = ""
    private var isRefreshing2 = mutableStateOf(false)
    private val isRefreshing3 = mutableStateOf(false)
    private val loadState4 = mutableStateOf<LoadState>(LoadState.Loading)
    var tableId: String = ""
    var seatCount = 0
    private var discountState by mutableStateOf("")
    private val isSubmitting = mutableStateOf(false)
    private val guestCountVisible = mutableStateOf(false)
    private val actionEnabled = mutableStateOf(true)
    val selectedDishIds = mutableStateListOf<String>()
    var cancelOrderText = ""
    private val isPaymentSelectorShown = mutableStateOf(false)
    private val canCancel = mutableStateOf(false)
    private val barTabExistDialog = mutableStateOf(false)
    private var onCancelAction: (() -> Unit)? = null
    var isDishesEditable by mutableStateOf(false)
    val cancelActionKey = "CancelAction_${javaClass.name}"
    val orderMode = flowSetting?.let { ShopUtil.getOrderMode(it, model.orderType) } ?: OrderMode.SIMPLE
 * OrderDetailViewModel.6.kt:
    import androidx.compose.runtime.snapshots.SnapshotStateList
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    import app.events3.OrderListEvents
    class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    ) : OrderBaseViewModel() {
    var orderDetail: MutableState<OrderDetailModel?> = mutableStateOf(null)
    val selectedDishIds: SnapshotStateList<String> = mutableStateListOf()
    var canCancel: MutableState<Boolean> = mutableStateOf(false)
    var isLoading: MutableState<Boolean> = mutableStateOf(false)
    var bottomSheetVisible by mutableStateOf(false)
    val orderId = orderDetail.value?.newSubOrders?.getOrNull(getSelectedIndex())?.id.orEmpty()
    val result = orderRepository.cancelSubOrder(orderId)
    val result = orderRepository.cancelAllSubOrders(
    val orderId = orderDetail.value?.newSubOrders?.getOrNull(getSelectedIndex())?.id.orEmpty()
    val result = orderRepository.confirmSubOrder(ShopUtil.getShopId2(shopRepository), orderId)
 * OrderDetailViewModel.7.kt:
    import androidx.compose.runtime.mutableStateMapOf
    import androidx.compose.runtime.snapshots.SnapshotStateMap
    import com.fensaren.data.dish.repository.DishRepository
    import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
    import com.fensaren.data.order.repository.OrderRepository
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    import lock.EventBusHolder
    class OrderDetailViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val navigatorRepository: NavigatorRepository,
    private val orderRepository: OrderRepository,
    private val tableOrderRepository: TableOrderRepository,
    private val printerRepository: PrinterRepository,
    private val printerStatusRepository: PrinterStatusRepository,
    private val customerRepository: CustomerRepository,
    private val giftCardRepository: GiftCardRepository,
    private val dishRepository: DishRepository,
    var customerState = CustomerScreenState()
    val crmUserState = LeftPanelState()
    val orderStatus: MutableState<String> = mutableStateOf("")
    var orderId: MutableState<String> = mutableStateOf("")
    var orderDetail: MutableState<OrderDetailModel?> = mutableStateOf(null)
    var associatedUserId: String? = null
    val isProcessing: MutableState<Boolean> = mutableStateOf(false)
    val seatDishMap: SnapshotStateMap<String, MutableList<SeatDishListItemModel>> = mutableStateMapOf()
    val actionEnabled: MutableState<Boolean> = mutableStateOf(false)
    val shopId = ShopUtil.getShopId2(shopRepository)
    val result = orderRepository.confirmAllSubOrders(
    val orderResult = orderRepository.getParentOrderDetail(orderId.value, ShopUtil.getShopId2(shopRepository), true)
    val barTabOrder = if (isBarTabOrder(this.orderDetail.value)) orderDetailState.value else null
 * OrderDetailViewModel.8.kt:
    import androidx.compose.runtime.snapshots.SnapshotStateMap
    import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
    import com.fensaren.module_order.R
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    import events.MainEventBus
    import extensions.orFalse
    import panel.LeftPanelState
    class OrderDetailViewModel : OrderBaseViewModel {
    private val shopRepository: ShopRepository
    private val orderStatus: MutableState<String>
    var orderDetail: MutableState<OrderDetailModel?>
    var priceDialogVisible: MutableState<Boolean>
    val selectedTabIndex: MutableState<Int>
    val remarkText: MutableState<String>
    private var isTakeAway: MutableState<Boolean>
    var orderType: MutableState<String>
    private var orderOrigin: MutableState<String>
    val leftPanelState: LeftPanelState
    val selectionPanelState: SelectionPanelState
    private val tabTitlesLazy: Lazy<List<String>>
    private val tabIdsLazy: Lazy<List<Int>>
    var showTableDialog: MutableState<Boolean>
    private var tableNum: MutableState<String>
    var pickUpCode: MutableState<String>
    var hasTable: MutableState<Boolean>
    var showMoreMenu: MutableState<Boolean>
    val showCancelDialog: MutableState<Boolean>
    val showTransferDialog: MutableState<Boolean>
    val showUrgeDialog: MutableState<Boolean>
    private var tableId: String
    private val isSplitMode: MutableState<Boolean>
    private val isSeatMode: MutableState<Boolean>
    private var selectionSource: SelectionSource
    val showRefundDialog: MutableState<Boolean>
    val seatDishMap: SnapshotStateMap<String, List<SeatDishListItemModel>>
    val showSeatDialog: MutableState<Boolean>
    val showDiscountDialog: MutableState<Boolean>
    val showSplitDialog: MutableState<Boolean>
    val showMergeDialog: MutableState<Boolean>
    var currentSeatId: String
    var currentSeatName: String
    val showPrintDialog: MutableState<Boolean>
    val showReprintDialog: MutableState<Boolean>
    private val submittingState: MutableState<Boolean>
    val isSubmitting: Boolean
 * OrderDetailViewModel.9.kt:
    import com.fensaren.module_order.R
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    import app.customer.state.CustomerScreenState
    import app.events3.OrderListEvents
    import extensions.isTrue
    import panel.LeftPanelState
    class OrderDetailViewModel(
    private val printerRepository: PrinterRepository,
    private val crmRepository: CRMRepository,
    private val userRepository: UserRepository,
    ) : OrderBaseViewModel() {
    private val orderStatus: MutableState<String> = mutableStateOf("")
    var orderDetail: MutableState<OrderDetailModel?> = mutableStateOf(null)
    private var currentOrderId: String? = null
    private var associatedUserId: String? = null
    val crmUserState: LeftPanelState = LeftPanelState()
    var bottomSheetVisible: MutableState<Boolean> = mutableStateOf(false)
    val eventFlow: MutableSharedFlow<EventModel> = MutableSharedFlow()
    var seatCount by mutableStateOf(0)
    var discountState by mutableStateOf<Any?>(null)
    var customerState: CustomerScreenState = CustomerScreenState()
    val isSubmitting: MutableState<Boolean> = mutableStateOf(false)
    val canCancel: MutableState<Boolean> = mutableStateOf(false)
 * OrderDetailViewModel.10.kt:
    import androidx.compose.runtime.snapshots.SnapshotStateList
    import ext.orFalse
    class OrderDetailViewModel: OrderBaseViewModel(){
    val shopId = ShopUtil.getShopId2(shopRepository)
    val shopId = ShopUtil.getShopId2(shopRepository)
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
    val shopId = ShopUtil.getShopId2(shopRepository)
 * OrderDetailViewModel.11.kt:
    import extensions.isTrue
    import kotlinx.coroutines.d1_2
    import kotlinx.coroutines.flow.y0_2
    class OrderDetailViewModel : OrderBaseViewModel() {
    val cancelReasonEnum: MutableState<String?> = mutableStateOf(null)
    val cancelReasonMessage: MutableState<String> = mutableStateOf("")
    val orderRemark: MutableState<String> = mutableStateOf("")
    val dishCancelVisible: MutableState<Boolean> = mutableStateOf(false)
    val eventFlow: y0_2<EventModel>
    val printerRepository: PrinterRepository
    val bottomSheetVisible: MutableState<Boolean> = mutableStateOf(false)
    lateinit var isRefreshing: MutableState<Boolean>
    lateinit var isRefreshing2: MutableState<Boolean>
    val discountState: MutableState<*>
    val isLoading2: MutableState<Boolean>
    val barTabExistDialog: MutableState<Boolean> = mutableStateOf(false)
    lateinit var tableId: String
    val result = orderRepository.addDishesToTableOrder(
 * OrderDetailViewModel.12.kt:
    val userRepository3: UserRepository,
    ) : OrderBaseViewModel() {
    lateinit var isRefreshing2: MutableState<Boolean>
    val loadState4 = mutableStateOf<LoadState>(LoadState.Loading)
    val bottomSheetVisible = mutableStateOf<Any?>(null)
    val discountState = mutableStateOf<Any?>(null)
    val isSubmitting = mutableStateOf(false)
    val shopId = ShopUtil.getShopId2(shopRepo)
    val tableCode = getTableCode2()
    val order = getOrderDetail().value
    val currentSubOrder = order.newSubOrders?.getOrNull(getSelectedIndex())
 * OrderDetailViewModel.13.kt:
    import com.fensaren.data.bar_tab.repository.BarTabRepository
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    internal class OrderDetailViewModel(
    private val barTabRepository: BarTabRepository,
    ) : OrderBaseViewModel() {
    private var isRecessPrintOpen by mutableStateOf(true)
 * OrderDetailViewModel.14.kt:
    import com.fensaren.module_order.common.view_model.OrderBaseViewModel
    ) : OrderBaseViewModel() {
    var bottomSheetVisible = mutableStateOf(false)
    private val _showWalletBalance = mutableStateOf(false)
    private val _walletData = mutableStateOf<WalletResult?>(null)
 */
