/*
 * Backs the order detail screen. It loads one order by id, either in the V4 shape (then also V2)
 * or in the V2 shape (then also the V4 bill list). It keeps the results in Compose state that the
 * screen reads, and getCurrentOrderDetail presents either shape as one model. initPage must run
 * first: it fixes the order id and the V4 flag that getOrderDetail, getPaymentSetting and
 * getCurrentOrderDetail branch on. The other calls use the loaded order and the shop settings:
 * status steps, cancel, payment-channel changes and refund-inventory choices. They show a message
 * through ToastManager and clear it with hideLoading.
 */
package com.fensaren.module_order_list.detail.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.exception.OngoingMixPaidOrderNotSupportCancelException
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PayInfo
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.data.order.model.detail_v2.ThirdPartyPaymentInfoList
import com.fensaren.data.order.model.detail_v2.ext.containsPaymentMethods4OnlineRefunds
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.model.detail_v4.ext.containsPaymentMethods4OnlineRefunds
import com.fensaren.data.order.model.detail_v4.ext.flatTransactionList
import com.fensaren.data.order.model.detail_v4.ext.transferToV3
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_checkout.model.refund_not_support_list
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order_list.detail.model.OrderListEventModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.net.CommonApiException
import config.FeatureConfig
import app.orderlist.events.OrderListEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import notifier.DetailIndexNotifier
import order.status.Order
import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider
import payment.formatPayChannelName
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil

/**
 * The repositories are also handed to OrderBaseViewModel, and shopRepo supplies the shop id for
 * every order request made here.
 */
class OrderDetailViewModel(
    private val shopRepo: ShopRepository,
    private val checkoutRepo: CheckoutRepository,
    private val dishRepo: DishRepository,
    private val barTabRepo: BarTabRepository,
    private val userRepo: UserRepository,
    private val orderRepo: OrderRepository,
    private val crmRepo: CRMRepository,
) : OrderBaseViewModel(
    shopRepo,
    dishRepo,
    barTabRepo,
    userRepo,
    checkoutRepo
) {

    /**
     * Set from the isCheckout argument of initPage.
     */
    private var isDirectOrder = false

    private val payChannelList = mutableStateListOf<PayChannelListModel>()
    var paymentConfiguration: PaymentConfigurationModel? = null
    var detailLoadState: LoadState by mutableStateOf(LoadState.Loading)
    var shopOperateSetting: ShopOperateSettingModel? = null
    var payRecord: PayRecord? = null
    var payInfo: PayInfo? = null
    var selectedPayChannelIndex: Int? = null
    /**
     * Set by initPage and getOrderDetail, then replaced by the id the server returns in the loaded
     * detail. Every later request and refreshOrderDetail use this value.
     */
    var orderDetailId = ""
    private var isPaymentLoading: MutableState<Boolean> = mutableStateOf(false)
    var isDetailLoaded by mutableStateOf(false)
    var isDetailRefreshed by mutableStateOf(false)
    var orderDetailV2: OrderDetailModel by mutableStateOf(OrderDetailModel())
    var orderDetailV4: OrderDetailV4 by mutableStateOf(OrderDetailV4())
    var requestCount = 0

    val openPriceList = mutableStateListOf<OpenPriceListModel>()

    private val eventFlow = MutableSharedFlow<EventModel>()

    private val _orderStatus = mutableStateOf("")
    private var _detailIndex: MutableState<Int> = mutableStateOf(0)
    private var _checkoutHistory: List<CheckoutHistoryModel> = mutableListOf()

    private var detailLoadJob: Job? = null

    private val _isCheckoutPending = mutableStateOf(false)
    private val requiresGuestCount = mutableStateOf(false)

    val isPayEnabledState: MutableState<Boolean> = mutableStateOf(true)
    private val _isTwoPos = mutableStateOf(false)

    private val _isRefundAllowed = mutableStateOf(true)

    var isInventoryLinked by mutableStateOf(true)
    private var refundInventoryState: MutableState<Boolean?> = mutableStateOf(null)
    private var changePaymentMethodState = mutableStateOf(false)
    private var isRefundPermitted = mutableStateOf(false)

    private val _isV4Order: MutableState<Boolean> = mutableStateOf(false)

    var isAutoRefund by mutableStateOf(false)
    var pointsActivity: PointsActivityModel? = null

    private val eInvoiceSetting: MutableState<EInvoiceSettingModel?> = mutableStateOf(null)
    private val orderStatusText: MutableState<String> = mutableStateOf("")
    private var extraInfoText: MutableState<String> = mutableStateOf("")

    override fun onPaymentReset() {
    }

    /**
     * The index is written before DetailIndexNotifier is told, so listeners that read
     * getDetailIndexState see the new value.
     */
    fun setDetailIndex(index: Int) {
        viewModelScope.launch {
            _detailIndex.value = index
            DetailIndexNotifier.notifyChanged()
        }
    }

    /**
     * Null order, meal-prepare and paid statuses become empty strings. The fulfillment status is
     * passed on as it is.
     */
    internal fun buildOrderStatusInfo(orderDetailV4: OrderDetailV4): Order {
        return Order(
            orderStatus = orderDetailV4.orderStatus.orEmpty(),
            mealPrepareStatus = orderDetailV4.mealPrepareStatus.orEmpty(),
            paidStatus = orderDetailV4.paidStatus.orEmpty(),
            fulfillmentStatus = orderDetailV4.fulfillmentStatus
        )
    }

    /**
     * The next step depends on the order mode and the current status. The mode comes from the
     * shop's status-flow setting and falls back to SIMPLE when there is none. An order waiting to
     * be received goes to subOrderConfirmAll instead of operateOrder. After a success, the four
     * returned statuses are copied into orderDetailV4, a toast names the step, and onCompleted
     * runs only once the server reports "fulfilled".
     */
    fun onOrderOperation(onCompleted: () -> Unit, onAcceptCompleted: () -> Unit) {
        viewModelScope.launch {
            val orderDetail = orderDetailV4
            setPaymentMessage(StringUtils.getString(com.fensaren.module_order.R.string.common_loading))

            val orderSettingModel = ShopUtil.getOrderStatusFlowSetting()
            val orderMode = orderSettingModel?.let {
                ShopUtil.toOrderMode(it, orderDetail.type)
            } ?: OrderMode.SIMPLE

            val statusInfo = buildOrderStatusInfo(orderDetail)
            val strategy = OrderStatusStrategyProvider.strategyFor(orderMode)
            val status = strategy.getStatus(statusInfo)

            // Only this status confirms the sub orders; onAcceptCompleted is called by
            // subOrderConfirmAll after that request succeeds.
            if (status == OrderStatus.WaitingToReceive) {
                subOrderConfirmAll(onAcceptCompleted)
                return@launch
            }

            // Operation code sent to the server for the next order step
            val operation = when (status) {
                OrderStatus.Making -> 4
                // ProductionComplete maps to 6 in DELIVERY mode and to 5 in any other mode;
                // ReadyForPickup maps to 5 in every mode.
                OrderStatus.ProductionComplete -> {
                    when (orderMode) {
                        OrderMode.DELIVERY -> 6
                        else -> 5
                    }
                }
                OrderStatus.ReadyForPickup -> 5
                OrderStatus.Delivering -> 7
                else -> 0
            }

            // The boolean argument is true when the order came from "merchant" or "kiosk", or its
            // type is "in-store".
            orderRepo.operateOrder(
                ShopUtil.getShopId2(shopRepo),
                orderDetailId,
                orderDetailV4.origin == "merchant" ||
                    orderDetailV4.origin == "kiosk" ||
                    orderDetailV4.type == "in-store",
                operation
            ).onSuccess { response ->
                orderDetailV4 = orderDetailV4.copy(
                    orderStatus = response.orderStatus,
                    mealPrepareStatus = response.mealPrepareStatus,
                    fulfillmentStatus = response.fulfillmentStatus,
                    paidStatus = response.paidStatus
                )
                fetchOrderDetailV4(orderDetailV4)

                // Example: ReadyForPickup in DELIVERY mode sends 5, and because the mode is
                // DELIVERY the toast says the order is out for delivery. The same 5 in any other
                // mode shows the pick-up-finished text.
                val toastTip = when (operation) {
                    4 -> StringUtils.getString(com.fensaren.module_order.R.string.order_is_ready)
                    5 -> StringUtils.getString(
                        if (orderMode == OrderMode.DELIVERY) {
                            com.fensaren.module_order_list.R.string.order_is_out_for_delivery
                        } else {
                            com.fensaren.module_order_list.R.string.delivery_order_finish_pick_up
                        }
                    )
                    6 -> StringUtils.getString(com.fensaren.module_order_list.R.string.order_is_out_for_delivery)
                    7 -> StringUtils.getString(com.fensaren.module_order.R.string.order_send_to_customer)
                    else -> ""
                }
                ToastHelper.showInfoText(toastTip)

                hideLoading()

                if (response.fulfillmentStatus == "fulfilled") {
                    onCompleted()
                }
            }.onFailure {
                hideLoading()
                ToastHelper.showIconInfo(com.fensaren.module_order_list.R.string.common_fail, com.fensaren.module_order_list.R.drawable.ic_common_failure)
            }
        }
    }

    @JvmName("getOrderDetailIdFn")
    fun getOrderDetailId(): String = orderDetailId

    /**
     * Permission is not checked here. The call goes straight to cancelOrder, and the callback runs
     * only when the cancel succeeds.
     */
    fun cancelOrderPinOrderCheckPermission(orderId: String, cancelReason: String, callback: (() -> Unit)?) {
        viewModelScope.launch {
            cancelOrder(
                cancelReason, orderId, onSuccess = { callback?.invoke() }
            )
        }
    }

    /**
     * Sends the cancel with the fixed reason code "dont_wanna_eat" plus the given reason text and
     * detail. On success, onSuccess runs before the message is hidden.
     */
    private fun cancelOrder(
        cancelReason: String,
        orderId: String,
        cancelDetail: String = "",
        onSuccess: () -> Unit = {},
        onError: () -> Unit = {},
    ) {
        viewModelScope.launch {
            setPaymentMessage(StringUtils.getString(com.fensaren.module_order.R.string.common_loading))
            orderRepo.orderCancel(
                ShopUtil.getShopId2(shopRepo),
                orderId,
                "dont_wanna_eat",
                cancelReason,
                cancelDetail,
            ).onSuccess {
                onSuccess()
                hideLoading()
            }.onFailure { error ->
                if (error is CommonApiException) {
                    error.msg?.let { msg ->
                        ToastHelper.showErrorText(msg)
                    }
                }
                if (error is OngoingMixPaidOrderNotSupportCancelException) {
                    ToastHelper.showFailure(com.fensaren.module_order.R.string.cancel_order_has_mix_paid)
                }
                onError()
                hideLoading()
            }
        }
    }

    /**
     * Only one load runs at a time, because any earlier load coroutine is cancelled first. The V4
     * branch's result is the V4 request, so a failing nested V2 request leaves orderDetailV2 and
     * the two-POS flag unchanged while the load still counts as completed. The V2 branch's result
     * is the V2 request; its bill-list and bar-tab steps do not change it.
     */
    fun getOrderDetail(orderDetailId: String, isMButtonRefresh: Boolean) {
        this.orderDetailId = orderDetailId
        detailLoadState = LoadState.Loading
        detailLoadJob?.cancel()
        detailLoadJob = viewModelScope.launch {
            isDetailRefreshed = false
            val result = if (_isV4Order.value) {
                // Inside these lambdas, orderDetailId names the parameter; the property is reached
                // through this@OrderDetailViewModel.
                orderRepo.orderDetailV4(orderDetailId, ShopUtil.getShopId2(shopRepo)).onSuccess { detail ->
                    this@OrderDetailViewModel.orderDetailId = detail.order_id
                    orderDetailV4 = detail
                    _orderStatus.value = detail.status ?: ""
                    orderRepo.getOrderDetailV2(orderDetailId, ShopUtil.getShopId2(shopRepo), false)
                        .onSuccess { model ->
                            orderDetailV2 = model
                            // The flag is true only when some offline payment amount uses the
                            // "2pos" channel; a missing payment, offline payment or amount list
                            // gives false.
                            val hasTwoPos = orderDetailV2.payment?.offline_payment?.pay_amount_infos?.any {
                                it.pay_channel == "2pos"
                            }
                            if (hasTwoPos == true) {
                                _isTwoPos.value = true
                            } else {
                                _isTwoPos.value = false
                            }
                        }
                    fetchOrderDetailV4(detail)
                }
            } else {
                orderRepo.getOrderDetailV2(orderDetailId, ShopUtil.getShopId2(shopRepo), false).onSuccess { detail ->
                    this@OrderDetailViewModel.orderDetailId = detail.orderId
                    orderDetailV2 = detail
                    val hasTwoPos = orderDetailV2.payment?.offline_payment?.pay_amount_infos?.any {
                        it.pay_channel == "2pos"
                    }
                    if (hasTwoPos == true) {
                        _isTwoPos.value = true
                    } else {
                        _isTwoPos.value = false
                    }
                    // The V4 request uses the id returned by the V2 detail. The bill list is
                    // copied only when the V4 order id equals the requested id.
                    if (FeatureConfig.isBillListEnabled()) {
                        orderRepo.orderDetailV4(
                            this@OrderDetailViewModel.orderDetailId,
                            ShopUtil.getShopId2(shopRepo)
                        ).onSuccess { detailV4 ->
                            if (detailV4.order_id == orderDetailId) {
                                orderDetailV2.billList = detailV4.bill_list
                            }
                        }
                    }
                    if (orderDetailV2.isBarTabOrder()) {
                        updateBarTabInfo(orderDetailV2)
                    }
                    _orderStatus.value = detail.status
                }
            }
            // loadOrderSettings runs only after a successful load. isDetailRefreshed becomes true
            // only for loads asked for as a refresh, which includes refreshOrderDetail.
            result.onSuccess {
                detailLoadState = LoadState.Completed
                loadOrderSettings()
                isDetailLoaded = true
                if (isMButtonRefresh) {
                    isDetailRefreshed = true
                }
            }
            // A failure before any successful load starts the request again right away, once: it
            // sets isDetailLoaded, so the retry's failure only clears it. A failure after a
            // successful load only clears isDetailLoaded, so the next failure is the one that retries.
            result.onFailure {
                detailLoadState = LoadState.Loading
                if (isDetailLoaded) {
                    isDetailLoaded = false
                } else {
                    isDetailLoaded = true
                    viewModelScope.launch {
                        getOrderDetail(orderDetailId, false)
                    }
                }
            }
        }
    }

    /**
     * The V4 flag is written before the coroutine starts, so the load below reads the new value.
     * Inside the coroutine, the permission check and the payment configuration finish before the
     * detail request is sent.
     */
    fun initPage(
        isCheckout: Boolean = false,
        orderId: String,
        isV4Order: Boolean = false,
        isMButtonRefresh: Boolean
    ) {
        orderDetailId = orderId
        isDirectOrder = isCheckout
        if (isV4Order) {
            _isV4Order.value = true
        } else {
            _isV4Order.value = false
        }
        viewModelScope.launch {
            changePaymentMethodState.value = UserPermissionUtil.checkPermission("change_payment_method")

            paymentConfiguration = ShopUtil.getPaymentConfiguration(shopRepo)

            getOrderDetail(
                orderId, isMButtonRefresh
            )
        }
    }

    /**
     * Fills payChannelList in two steps. First it takes every configured channel that is open and
     * not in refund_not_support_list. Then, if the order holds an online-refund payment method, it
     * replaces that list with the configured channels that match one of the order's third-party
     * payments. This second filter works on the full configured list, so it ignores the open and
     * not-supported rules. A null configuration leaves the list empty.
     */
    fun getPaymentSetting() {
        viewModelScope.launch {
            paymentConfiguration = ShopUtil.getPaymentConfiguration(shopRepo)

            payChannelList.clear()
            paymentConfiguration?.let {
                it.payChannelList?.forEach { paymentPlatform ->
                    if (paymentPlatform.is_open && !refund_not_support_list.contains(paymentPlatform.enum)) {
                        payChannelList.add(paymentPlatform)
                    }
                }
            }

            val containsOnlineRefunds = if (_isV4Order.value) {
                orderDetailV4.containsPaymentMethods4OnlineRefunds()
            } else {
                orderDetailV2.containsPaymentMethods4OnlineRefunds()
            }
            // For V4 orders the list is built from the flattened transactions. For V2 it is the
            // order's own list, so changes made to its entries below land on orderDetailV2.
            val thirdPartyPaymentInfoList: List<ThirdPartyPaymentInfoList>? = if (_isV4Order.value) {
                orderDetailV4.flatTransactionList()?.map {
                    ThirdPartyPaymentInfoList(
                        platform = it.pay_channel, pay_sub_channel = it.pay_sub_channel
                    )
                }
            } else {
                orderDetailV2.third_party_payment_info_list
            }

            if (containsOnlineRefunds) {
                // Keep only the channels that match a third-party payment of this order
                val listPaymentPlatform = paymentConfiguration?.payChannelList?.filter { paymentPlatform ->
                    val isExits = thirdPartyPaymentInfoList?.any {
                        // ady entries are matched as card_present
                        if (it.platform == "ady") {
                            it.pay_sub_channel = "card_present"
                        }
                        (it.platform == paymentPlatform.enum).and(
                            if (!it.pay_sub_channel.isNullOrEmpty()) {
                                // Example: a payment with platform "ady" and no sub channel gets
                                // "card_present", so it matches only a channel whose enum is "ady"
                                // and whose method_enum is "card_present". An entry with an empty
                                // sub channel matches on the platform alone.
                                it.pay_sub_channel == paymentPlatform.method_enum
                            } else {
                                true
                            }
                        )
                    }
                    isExits == true
                }
                payChannelList.clear()
                listPaymentPlatform?.let {
                    payChannelList.addAll(it)
                }
            }
        }
    }

    /**
     * Each name comes from formatPayChannelName when the channel enum is non-empty. Otherwise it
     * is the channel's plain name.
     */
    fun getPayChannelNames(): List<String> {
        getPaymentSetting()
        return payChannelList.map { channel ->
            channel.enum?.takeIf { it.isNotEmpty() }?.formatPayChannelName(channel.method_enum) ?: channel.name
        }
    }

    /**
     * Needs selectedPayChannelIndex set to a valid position in payChannelList; a null index ends
     * the call. The new channel is sent as the channel enum, or the name when the enum is empty. A
     * missing record id or pay channel is sent as an empty string. A success posts
     * "event_history_list_refresh" so the order list reloads.
     */
    fun changePaymentMethod() {
        viewModelScope.launch {
            val order_id: String
            val updatedChannel: String
            selectedPayChannelIndex ?: return@launch
            updatedChannel = payChannelList[selectedPayChannelIndex!!].let {
                if (!it.enum.isNullOrEmpty()) it.enum!! else it.name
            }
            order_id = payRecord?.checkout_record_id ?: ""
            val payMethod = payInfo?.pay_channel ?: ""
            val res = orderRepo.orderPayChannelUpdate(
                order_id,
                updatedChannel,
                payMethod,
                ShopUtil.getShopId2(shopRepo)
            )
            if (res.isSuccess) {
                ToastHelper.showIconInfo(com.fensaren.module_order_list.R.string.common_success, com.fensaren.module_order_list.R.drawable.ic_common_success)
                OrderListEventBus.events.value = OrderListEventModel("event_history_list_refresh")
            }
            if (res.isFailure) {
                ToastHelper.showIconInfo(com.fensaren.module_order_list.R.string.common_fail, com.fensaren.module_order_list.R.drawable.ic_common_failure)
            }
        }
    }

    /**
     * Same flow as changePaymentMethod, but for the change (the returned money). The current
     * method comes from change_info.change_method, and the request goes to changePaymentMethod.
     */
    fun changeChangePaymentMethod() {
        viewModelScope.launch {
            val order_id: String
            val updatedChannel: String
            selectedPayChannelIndex ?: return@launch
            updatedChannel = payChannelList[selectedPayChannelIndex!!].let {
                if (!it.enum.isNullOrEmpty()) it.enum!! else it.name
            }
            order_id = payRecord?.checkout_record_id ?: ""
            val payMethod = payRecord?.change_info?.change_method ?: ""
            val res = orderRepo.changePaymentMethod(
                order_id,
                updatedChannel,
                payMethod,
                ShopUtil.getShopId2(shopRepo)
            )
            if (res.isSuccess) {
                ToastHelper.showIconInfo(com.fensaren.module_order_list.R.string.common_success, com.fensaren.module_order_list.R.drawable.ic_common_success)
                OrderListEventBus.events.value = OrderListEventModel("event_history_list_refresh")
            }
            if (res.isFailure) {
                ToastHelper.showIconInfo(com.fensaren.module_order_list.R.string.common_fail, com.fensaren.module_order_list.R.drawable.ic_common_failure)
            }
        }
    }

    fun isCheckoutPending(): MutableState<Boolean> {
        return _isCheckoutPending
    }

    /**
     * V4 orders are converted with transferToV3 on every call, so each call builds the model from
     * orderDetailV4 as it is at that moment.
     */
    fun getCurrentOrderDetail(): OrderDetailModel {
        return if (_isV4Order.value) orderDetailV4.transferToV3() else orderDetailV2
    }

    private fun fetchOrderDetailV4(orderDetail: OrderDetailV4) {
        viewModelScope.launch {
            orderDetailV4 = orderDetail
        }
    }

    private fun loadOrderSettings() {
        val orderSetting = ShopUtil.getOrderSetting()
        // Only an explicit true in the order setting requires a guest count; a missing setting
        // gives false.
        requiresGuestCount.value = orderSetting?.requires_guest_count == true
    }

    /**
     * Loads the shop-level settings the detail page needs besides the order itself. The
     * refund-inventory choice exists only when inventory linking is "activated": it is then read
     * from the same cache key that setupSelectRefundInventory writes (false if never stored), and
     * it is null otherwise. pointsActivity is replaced only when its request succeeds.
     */
    fun initPageData(
        isFromCheckoutSyncToPos: Boolean = false
    ) {
        viewModelScope.launch {
            changePaymentMethodState.value = UserPermissionUtil.checkPermission("change_payment_method")
            shopOperateSetting = ShopUtil.getShopOperateSetting(shopRepo)
            eInvoiceSetting.value = ShopUtil.getEInvoiceSetting(shopRepo, isFromCheckoutSyncToPos)
            isInventoryLinked = shopOperateSetting?.inventory_link_status == "activated"
            if (!isInventoryLinked) {
                refundInventoryState.value = null
            } else {
                refundInventoryState.value = CacheStore.getBoolean(
                    Utils.getApp(),
                    "preference_key_select_refund_inventory",
                    false
                )
            }
            crmRepo.getPointsActivity(ShopUtil.getShopId(shopRepo))
                .onSuccess { pointsActivity = it }
        }
    }

    fun getEInvoiceSetting(): MutableState<EInvoiceSettingModel?> {
        return eInvoiceSetting
    }

    fun getRequiresGuestCountState(): MutableState<Boolean> {
        return requiresGuestCount
    }

    fun getChangePaymentMethodState(): MutableState<Boolean> {
        return changePaymentMethodState
    }

    fun getRefundInventoryState(): MutableState<Boolean?> {
        return refundInventoryState
    }

    fun getRefundPermittedState(): MutableState<Boolean> {
        return isRefundPermitted
    }

    /**
     * Nothing happens when the permission bypass is on. Otherwise this only ever turns the refund
     * flag off, and this method never turns it back on.
     */
    fun getRefundPermission() {
        viewModelScope.launch {
            if (FeatureConfig.isPermissionBypassed().value) {
                return@launch
            }
            if (UserPermissionUtil.checkNoPermission("refund")) {
                _isRefundAllowed.value = false
            }
        }
    }

    /**
     * Writes the state and the cached key together, so the next initPageData starts from the same
     * choice.
     */
    fun setupSelectRefundInventory(bool: Boolean) {
        viewModelScope.launch {
            refundInventoryState.value = bool
            CacheStore.putBoolean(
                Utils.getApp(), "preference_key_select_refund_inventory", bool
            )
        }
    }

    /**
     * Sends the ids of all sub orders in one request; missing ids are sent as empty strings, and
     * an order without sub orders sends an empty list. The callback runs only when the request
     * succeeds.
     */
    private fun subOrderConfirmAll(
        nextDishPrepareStatus: () -> Unit,
    ) {
        val subOrderConfirmInfoList = mutableListOf<Pair<String, String>>()
        viewModelScope.launch {
            orderDetailV4.sub_order_list?.let { sub_order_list ->
                if (sub_order_list.isNotEmpty()) {
                    for (item in orderDetailV4.sub_order_list!!) {
                        subOrderConfirmInfoList.add(
                            (item.id ?: "") to (item.type ?: ""),
                        )
                    }
                }
            }
            orderRepo.confirmAllSubOrders(
                ShopUtil.getShopId2(shopRepo),
                orderDetailV4.order_id,
                subOrderConfirmInfoList.map { it.first }
            ).onSuccess {
                for (pair in subOrderConfirmInfoList) {
                    viewModelScope.launch {
                    }
                }
                nextDishPrepareStatus()
            }
        }
    }

    fun isRefundAllowed(): MutableState<Boolean> {
        return this._isRefundAllowed
    }

    fun isTwoPos(): MutableState<Boolean> {
        return this._isTwoPos
    }

    fun getOrderStatusText(): MutableState<String> {
        return orderStatusText
    }

    fun getExtraInfoText(): MutableState<String> {
        return extraInfoText
    }

    fun getOrderStatus(): MutableState<String> {
        return _orderStatus
    }

    fun getEventFlow(): MutableSharedFlow<EventModel> {
        return eventFlow
    }

    fun getPayChannelList(): SnapshotStateList<PayChannelListModel> {
        return payChannelList
    }

    fun getDetailIndexState(): MutableState<Int> {
        return _detailIndex
    }

    fun getCheckoutHistory(): List<CheckoutHistoryModel> {
        return _checkoutHistory
    }

    fun isV4OrderState(): MutableState<Boolean> {
        return _isV4Order
    }

    /** The order as the detail screens show it (the V2/V3 model shape). */
    val detailForDisplay: OrderDetailModel
        get() = getCurrentOrderDetail()

    /** Whether the detail belongs to a two-POS payment. */
    val isTwoPosStateFlag: MutableState<Boolean>
        get() = _isTwoPos

    /** Whether the order still has a next status step (the submit button of the footer). */
    val versionExpired: MutableState<Boolean> = mutableStateOf(false)

    /** Set while a payment of the shown order runs; the finish event of the order clears it. */
    var paymentLoading by mutableStateOf(false)

    /**
     * The explicit JVM name keeps this method from clashing with the setter that the
     * paymentLoading property generates.
     */
    @JvmName("setPaymentLoadingFn")
    fun setPaymentLoading(loading: Boolean) {
        paymentLoading = loading
    }

    // The reason typed into the cancel dialog
    private val cancelReasonText: MutableState<String> = mutableStateOf("")

    fun getOrderDetailStatus(): MutableState<String> = cancelReasonText

    /** Shows a progress message while an order operation runs. */
    private fun setPaymentMessage(message: String) {
        ToastManager.showMessage(message)
    }

    fun hideLoading() {
        ToastManager.hide()
    }

    /** The order information dialog of the detail page and the order it shows. */
    val orderInfoDialogVisible: MutableState<Boolean> = mutableStateOf(false)
    val orderInfo: OrderDetailModel get() = detailForDisplay

    /** Loads the shown order again (after a refund, a payment method change, ...). */
    fun refreshDetail() = refreshOrderDetail()

    /**
     * Does nothing until an order id is known. Otherwise it reloads in refresh mode, so a
     * successful reload also sets isDetailRefreshed.
     */
    fun refreshOrderDetail() {
        if (orderDetailId.isNotEmpty()) {
            getOrderDetail(orderDetailId, true)
        }
    }
}
