/*
 * Drives a shop app's home screen. It loads shop, permission and feature settings into Compose
 * state, builds paged order lists for a type filter or a keyword search, and counts orders per
 * type. It also sends a tapped order to a detail, checkout or payment page. initPage reads the
 * local user, can sync shop network info, then runs initPageItem, which sets the flags, starts the
 * count load and makes the order paging flow. On refresh, the same map passed to the repository is
 * cleared and refilled before the LazyPagingItems the UI stored here are refreshed.
 */
package com.fensaren.module_home.new_ui

import app.navigation.bar.HomeNavigationHelper
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import booleanext.orFalse
import checkoutroute.CheckoutRouter
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OngoingOrderCountModel
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.data.order.model.ThirdPartyOngoingOrderCountModel
import com.fensaren.data.order.model.isOrderPaid
import com.fensaren.data.order.model.isSelfDelivery
import com.fensaren.data.order.model.isSelfPickUp
import com.fensaren.data.order.model.isThirdParty
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.checkPermission
import com.fensaren.data.user.model.roleName
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.model.hasToConfirm
import com.fensaren.module_common.model.mapOrderStatusModel
import com.fensaren.module_common.orderStatus.OrderMode
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.project_common.cache.CacheStore
import deliveryhelper.DeliveryHelper
import expiredconfig.ExpiredConfigProvider
import app.util.FlavorUtil
import homestate.HomeState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import onlineorderroute.OnlineOrderRouter
import orderquery.buildOrderQuery
import orderroute.OrderDetailRouter
import orderroute.OrderPaymentRouter
import orderstatusflow.OrderStatusLabel
import order.status.OrderStatusStrategyProvider
import shophelper.PermissionHelper
import shophelper.ShopHelper
import app.shift.ShopSettingsStore
import shophelper.TimeHelper
import shopversion.SettingsState
import theme.ColorDelivery
import theme.ColorDineIn
import theme.ColorFilterAll
import theme.ColorSelfPickUp
import theme.ColorTakeaway
import usersession.UserSession

/**
 * Settings come from the five repositories and from ShopHelper, PermissionHelper and UserSession.
 * onResume is the only lifecycle callback overridden, so the view model must be added as a
 * lifecycle observer for the battery check to run on resume.
 */
class HomeViewModel(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val deliverySettingRepository: DeliverySettingRepository,
    private val barTabRepository: BarTabRepository,
    private val orderRepository: OrderRepository,
) : ViewModel(), DefaultLifecycleObserver {

    // Shared UI state
    val loadState = mutableStateOf<LoadState>(LoadState.Loading)
    /**
     * Only two methods change this: gotoSearchOrder sets it true after it builds the search flow,
     * and refreshOrder sets it false.
     */
    val refreshing = mutableStateOf(false)
    /**
     * Besides the search methods, getOrderUnpaidList also reads this text, so a keyword left here
     * also narrows the main order list.
     */
    val keyword = androidx.compose.runtime.mutableStateOf("")
    /**
     * Indexes orderFilters, where 0 is the "all" entry. getOrderCountForFilter indexes the list
     * directly, so any index it gets must be in 0..4.
     */
    val selectedFilterIndex = mutableStateOf(0)

    // Order list query params
    private var orderParams: MutableMap<String, Any> = mutableMapOf()

    // Search query params
    private var searchParams: MutableMap<String, Any> = mutableMapOf()

    // Search result paging
    var searchPagingFlow: Flow<PagingData<OngoingOrderItemModel>>? by mutableStateOf(null)
    /**
     * Assigned by the UI from searchPagingFlow; refreshSearchOrder has nothing to refresh while it
     * is null.
     */
    var searchPagingItems: LazyPagingItems<OngoingOrderItemModel>? by mutableStateOf(null)

    fun getSearchItems(): LazyPagingItems<OngoingOrderItemModel>? = searchPagingItems

    /**
     * Null until loadOrderProcessingCount gets a result. If it stays null, every per-type count
     * reads as 0.
     */
    val orderCountModel = mutableStateOf<OngoingOrderCountModel?>(null)
    /**
     * Written by the paging callback passed to getOrderPagingItemsFor, and added into the delivery
     * and self-pickup counts.
     */
    val thirdPartyOrderCount = mutableStateOf<ThirdPartyOngoingOrderCountModel?>(null)
    val pageSource = mutableStateOf("new_home")

    // Settings / feature flags
    val viewTableVisible = mutableStateOf(false)
    val placeOrderVisible = mutableStateOf(false)
    val barTabOpen = mutableStateOf(false)
    val giftCardOpen = mutableStateOf(false)
    /**
     * A plain field, not Compose state: initPageItem reads it from the cache, and it defaults to
     * true when nothing is stored.
     */
    var soundEnabled = true
    val settingsState = SettingsState()
    val requiresGuestCount = mutableStateOf(false)
    val orderBySeat = mutableStateOf(false)

    /**
     * Starts as true, so the battery prompt stays hidden until onResume or refreshOrder has asked
     * the system.
     */
    val batteryOptimizationIgnored = mutableStateOf(true)

    /**
     * Asks PowerManager whether this app's package is exempt from battery optimization, using the
     * application context.
     */
    fun isIgnoringBatteryOptimizationsNow(): Boolean {
        val pm = Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(Utils.getApp().packageName)
    }

    val orderListVisible = mutableStateOf(true)
    /**
     * Cached by initPageItem. Its order_setting and shift_feature_status feed the guest-count,
     * seat and shift flags.
     */
    private var operateSetting: ShopOperateSettingModel? = null

    // Order list paging
    var orderPagingFlow: Flow<PagingData<OngoingOrderItemModel>>? by mutableStateOf(null)
    var orderPagingItems: LazyPagingItems<OngoingOrderItemModel>? by mutableStateOf(null)

    fun getOrderItems(): LazyPagingItems<OngoingOrderItemModel>? = orderPagingItems

    val deliveryActivated = mutableStateOf(false)
    val ivuOpen = mutableStateOf(false)
    /**
     * Starts at -1. setIvuInfo sets it to 0 when a list model arrives without a count.
     */
    val ivuNumberCount = mutableStateOf(-1)

    val ordersTipVisible = mutableStateOf(false)
    val pendingOrderCount = mutableStateOf(0)
    val timeoutOrderCount = mutableStateOf(0)
    val filterBadgeCount = mutableStateOf(0)
    val checkOutTipVisible = mutableStateOf(false)

    /**
     * Stores the current time under a key made of the shop id plus a fixed suffix, then hides the
     * tip by zeroing the count. For example, shop "S1" gives
     * "S1preference_key_handle_order_count_day"; with no current shop the key is just the suffix.
     */
    fun closeHandleOrderCountTipsView() {
        viewModelScope.launch {
            val shopId = ShopHelper.getCurrentShop()?.shopId ?: ""
            val key = shopId + "preference_key_handle_order_count_day"
            CacheStore.putLong(Utils.getApp(), key, System.currentTimeMillis())
            pendingOrderCount.value = 0
        }
    }

    /**
     * Same pattern as closeHandleOrderCountTipsView, with its own key suffix and
     * timeoutOrderCount.
     */
    fun closeTimeoutOrderCountTipsView() {
        viewModelScope.launch {
            val shopId = ShopHelper.getCurrentShop()?.shopId ?: ""
            val key = shopId + "preference_key_timeout_order_count_day"
            CacheStore.putLong(Utils.getApp(), key, System.currentTimeMillis())
            timeoutOrderCount.value = 0
        }
    }

    /**
     * getAttendanceSetting suspends until it returns, so the setting is stored before
     * AttendancePageCoroutine is invoked.
     */
    fun reloadShopData() {
        viewModelScope.launch {
            // the shop's attendance setting decides between the PIN clock-in page (v1) and the web page
            ShopSettingsStore.attendanceSettings.value = shopRepository.getAttendanceSetting(ShopHelper.getCurrentShop()?.shopId ?: "")
            AttendancePageCoroutine()()
        }
    }

    fun toHandleOrder(order: OngoingOrderItemModel, quickCheckout: Boolean = false) {
        // The order mode comes from the shop's status-flow setting for this order type. It falls
        // back to OrderMode.SIMPLE when there is no setting.
        val orderTypeModel = ShopHelper.getOrderStatusFlowSetting()?.let { setting ->
            ShopHelper.toOrderMode(setting, order.order_type)
        } ?: OrderMode.SIMPLE

        val status = OrderStatusStrategyProvider.strategyFor(orderTypeModel)
            .label(order.mapOrderStatusModel())
        val isWaitingToReceive = status == OrderStatusLabel.WaitingToReceive

        // functionName is true when the order takes the payment path. For a waiting-to-receive
        // order, that means its origin is "kiosk" or "e-menu". For any other status, it means the
        // order is unpaid.
        val functionName = if (isWaitingToReceive) {
            listOf("kiosk", "e-menu").contains(order.origin)
        } else {
            !order.isOrderPaid()
        }

        // Third-party is checked first, so a third-party order that is also self-pickup opens the
        // online order detail, not the order detail.
        if (!functionName) {
            if (order.isThirdParty()) {
                OnlineOrderRouter.navigateToOnlineOrderDetail(order.order_id)
                return
            }
            if (order.isSelfPickUp() || order.isSelfDelivery()) {
                OnlineOrderRouter.navigateToOrderDetail(order.order_id)
                return
            }
            OrderDetailRouter.openOrderDetail(order.order_id)
            return
        }

        // Quick checkout only applies when the order does not need confirming. Otherwise the
        // payment page opens instead.
        if (quickCheckout && !order.hasToConfirm()) {
            viewModelScope.launch {
                // If checkout needs authorization, the tip is shown and checkout does not open.
                if (PermissionHelper.requiresAuthorization("check_out")) {
                    checkOutTipVisible.value = true
                } else {
                    val orderId = order.order_id
                    // A table id counts only when seat ordering is on, the order is a table order
                    // and table_id is non-empty. For example, with orderBySeat false, an order
                    // with table_id "T3" still passes hasTableId = false.
                    val isTableOrder = if (!orderBySeat.value) false else order.is_table_order == true
                    val hasTableId = if (!isTableOrder) false else !order.table_id.isNullOrEmpty()
                    CheckoutRouter.openCheckout(orderId, hasTableId)
                }
            }
        } else {
            // Null text fields are sent as "", while isTableOrder, orderType and barTabName are
            // passed as they are.
            OrderPaymentRouter.openOrderDetail(
                tableNum = order.table_num ?: "",
                fromWhere = "to_pay",
                orderCode = order.order_id,
                tableId = order.table_id ?: "",
                pickupCode = order.pick_up_code ?: "",
                isTableOrder = order.is_table_order,
                orderType = order.order_type,
                origin = order.origin ?: "",
                barTabName = order.bar_tab_name,
            )
        }
    }

    /**
     * Opens the system exemption prompt only when the app is not yet exempt.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context.
     */
    fun requestIgnoreBatteryOptimization() {
        if (!isIgnoringBatteryOptimizationsNow()) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse("package:${Utils.getApp().packageName}")
            }
            Utils.getApp().startActivity(intent)
        }
    }

    /**
     * Reads the exemption state at once. If the app is not exempt, it checks one more time after
     * one second on Dispatchers.Default and stores whatever that second check returns.
     */
    override fun onResume(owner: androidx.lifecycle.LifecycleOwner) {
        super.onResume(owner)
        batteryOptimizationIgnored.value = isIgnoringBatteryOptimizationsNow()
        if (!batteryOptimizationIgnored.value) {
            viewModelScope.launch(Dispatchers.Default) {
                delay(1000)
                batteryOptimizationIgnored.value = withContext(Dispatchers.Default) {
                    isIgnoringBatteryOptimizationsNow()
                }
            }
        }
    }

    /**
     * When enabledExpense is true, the network-info sync and the three extra loads are skipped.
     * forceExpense is passed on as requestRemoteOperateSetting. Inside the launched coroutine, the
     * user, network info and page items run in order. The three extra loads start their own
     * coroutines and do not wait for them.
     */
    fun initPage(forceExpense: Boolean = false, enabledExpense: Boolean = false) {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            userInfo?.user?.let {
                HomeState.nickname.value = it.nickname
                HomeState.roleName.value = it.roleName
                HomeState.userId.value = it.userId
            }
            if (!enabledExpense) {
                requestShopNetInfo()
            }
            initPageItem(forceExpense)
        }
        if (!enabledExpense) {
            fenveTixSetting()
            settlementTipsInit()
            loadShopVersion()
        }
    }

    /**
     * Sets loadState to Loading, reads every setting in turn, and sets Completed. The order count
     * and list loads it starts run on their own, so Completed can be set before their data
     * arrives.
     */
    suspend fun initPageItem(requestRemoteOperateSetting: Boolean) {
        loadState.value = LoadState.Loading
        // The flag is negated, so requesting the remote setting passes false here.
        operateSetting = ShopHelper.getShopOperateSetting(shopRepository, !requestRemoteOperateSetting)

        val orderSetting = operateSetting?.order_setting
        requiresGuestCount.value = orderSetting?.requires_guest_count == true
        orderBySeat.value = orderSetting?.order_by_seat == true

        HomeState.eatFirstPayLater.value = ShopHelper.getPaymentMode(shopRepository) == "eat_first_pay_later"

        val now = ShopHelper.getShopSetting(shopRepository)
        val deliverySetting = DeliveryHelper.getDeliverySetting(
            deliverySettingRepository,
            ShopHelper.getShopId(shopRepository),
            true
        )
        deliveryActivated.value = false
        // Delivery is reset to off first, then turned on only when a setting exists, its status is
        // "activated", and the resolved country code is not "TR".
        if (deliverySetting != null && deliverySetting.service_status == "activated" &&
            FlavorUtil.resolveCountryCode() != "TR"
        ) {
            deliveryActivated.value = true
        }

        viewTableVisible.value = PermissionHelper.hasPermission("view_table")
        // Table mode (the table plan is in use): the order pages' guest count and seat rows follow it.
        HomeNavigationHelper.featureHFlow.value = viewTableVisible.value
        placeOrderVisible.value = PermissionHelper.hasPermission("place_order")

        // Only success writes barTabOpen, so a failed call keeps the previous value. Gift cards,
        // by contrast, are reset to false first.
        barTabRepository.getBarTabSetting(ShopHelper.getShopId(shopRepository)).onSuccess { bar ->
            barTabOpen.value = bar.is_open.orFalse()
        }

        // Reset first, so a missing company or gift-card setting leaves gift cards off.
        giftCardOpen.value = false
        ShopHelper.getCompanySetting(shopRepository)?.let { companySetting ->
            giftCardOpen.value = companySetting.gift_card_setting?.is_open.orFalse()
        }

        soundEnabled = CacheStore.getBoolean(
            Utils.getApp(),
            "preference_key_notification_soungd",
            true
        )

        HomeState.homeEntryEnabled.value = UserSession.isHomeEntryEnabled()

        // For the "e_menu" service type, all four shift and cash features are turned off whatever
        // the permissions. Otherwise each one follows its permission check.
        if (now?.setting?.service_type == "e_menu") {
            HomeState.shiftManage.value = false
            HomeState.endOfDay.value = false
            HomeState.settlement.value = false
            HomeState.cashDrawerManage.value = false
        } else {
            val shiftEnabled = operateSetting?.shift_feature_status == "activated"
            // End of day needs both the permission check against the shift flag and
            // UserSession.canEndOfDay().
            HomeState.endOfDay.value =
                PermissionHelper.hasPermissionIfEnabled("end_of_day", shiftEnabled) && UserSession.canEndOfDay()
            HomeState.settlement.value = PermissionHelper.hasPermission("settlement")
            HomeState.shiftManage.value = PermissionHelper.hasPermissionIfEnabled(
                "shift_manage",
                operateSetting?.shift_feature_status == "activated"
            )
            HomeState.cashDrawerManage.value = PermissionHelper.hasPermission("cash_drawer_manage")
        }

        loadOrderProcessingCount()
        getOrderUnpaidList()
        // Both counts are cleared here. loadOrderProcessingCount and the paging callback refill
        // them when their results arrive.
        orderCountModel.value = null
        thirdPartyOrderCount.value = null

        loadState.value = LoadState.Completed
    }

    fun fenveTixSetting() {
        viewModelScope.launch {
            HomeState.fenveTixSetting.value =
                shopRepository.getFenveTixSetting(ShopHelper.getShopId(shopRepository))
        }
    }

    // ---------- ORDERS ----------

    fun refreshOrder() {
        // The filter params are rebuilt from the selected tab, and a bad index means no type
        // filter. The same map is refilled, then the existing paging items are refreshed; if the
        // UI has not stored them yet, nothing reloads.
        viewModelScope.launch {
            refreshing.value = false
            val filterType = orderFilters.getOrNull(selectedFilterIndex.value)?.filterSubType
            val orderParam = getOrderListParam(orderType = filterType)
            orderParams.clear()
            orderParams.putAll(orderParam)
            orderPagingItems?.refresh()
            batteryOptimizationIgnored.value = isIgnoringBatteryOptimizationsNow()
        }
    }

    fun refreshSearchOrder() {
        viewModelScope.launch {
            // Like refreshOrder, but the params come from the keyword with isSearch set and no
            // type filter.
            val orderParam = getOrderListParam(keyword.value, isSearch = true)
            searchParams.clear()
            searchParams.putAll(orderParam)
            searchPagingItems?.refresh()
        }
    }

    /**
     * Builds a new search flow rather than refreshing. The UI must collect it and store the result
     * in searchPagingItems before refreshSearchOrder can work.
     */
    fun gotoSearchOrder() {
        viewModelScope.launch {
            val orderParam = getOrderListParam(keyword.value, isSearch = true)
            searchParams.clear()
            searchParams.putAll(orderParam)
            searchPagingFlow = orderRepository.getOrderPagingItemsFor(
                searchParams,
                { setIvuInfo(it) },
                { thirdPartyOrderCount.value = it }
            )
            refreshing.value = true
        }
    }

    /**
     * Makes a new order flow from the current keyword and selected type filter. Both paging
     * callbacks update the IVU state and the third-party counts.
     */
    fun getOrderUnpaidList() {
        viewModelScope.launch {
            val keywordCopy = keyword.value
            val filterType = orderFilters.getOrNull(selectedFilterIndex.value)?.filterSubType
            val orderParam = getOrderListParam(keywordCopy, filterType)
            orderParams.clear()
            orderParams.putAll(orderParam)
            orderPagingFlow = orderRepository.getOrderPagingItemsFor(
                orderParams,
                { setIvuInfo(it) },
                { thirdPartyOrderCount.value = it }
            )
        }
    }

    // ---------- SHOP VERSION / EXPIRED ----------

    fun loadShopVersion() {
        // Runs on Dispatchers.Default, and the empty handler drops any exception. Both expiry
        // flags are cleared first, so a failed load leaves them false.
        viewModelScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, _ -> }) {
            settingsState.expiredFlag.value = false
            settingsState.expiredState.value = false
            settingsState.shopStatus.value = ShopHelper.getShopStatus(shopRepository)
            ShopHelper.getShopVersion(shopRepository)?.let { model ->
                val shopVersion = model.items.minByOrNull { it.expire_at }
                var millis = (shopVersion?.expire_at?.toLong() ?: 0L) - TimeHelper.currentTime()
                if (shopVersion?.status == "expired") {
                    millis = -1L
                }
                val stableVersionName = shopVersion?.version_name ?: ""
                settingsState.versionName.value = stableVersionName
                // Rounds remaining time up to whole days. For example, 36 hours left gives 1.5,
                // which rounds to 2. An "expired" status sets millis to -1, which rounds to 0
                // days, but the millis < 0 check below still marks it expired.
                settingsState.expireDays.value = kotlin.math.ceil(millis.toDouble() / 86400000).toLong()
                // The warning threshold in days, or 0 when there is no config.
                val config = ExpiredConfigProvider.getConfig(0)?.left_expiration_days ?: 0
                // A negative millis sets both flags. Otherwise only the warning flag is set, and
                // only when the days left fall within 0..threshold. For example, with a threshold
                // of 7, 5 days sets expiredFlag only, and 10 days sets neither.
                if (millis < 0) {
                    settingsState.expiredState.value = true
                    settingsState.expiredFlag.value = true
                } else if (settingsState.expireDays.value in 0..config.toLong()) {
                    settingsState.expiredFlag.value = true
                }
            }
        }
    }

    fun loadShiftDetail(shiftViewModel: ShiftViewModel) {
        viewModelScope.launch {
            ToShiftPageCoroutine(shiftViewModel, this@HomeViewModel)()
        }
    }

    fun settlementTipsInit() {
        viewModelScope.launch {
        }
    }

    /**
     * Called from the paging callbacks. A null model turns IVU off and sets the count to 0.
     */
    fun setIvuInfo(model: OrderPinOngoingOrderListModel? = null) {
        ivuOpen.value = model?.is_open_ivu.orFalse()
        ivuNumberCount.value = model?.ivu_number_count ?: 0
        viewModelScope.launch {
        }
    }

    // ---------- NET INFO ----------

    suspend fun requestShopNetInfo() {
        // The zone id is the shop's supplierId, or "" when the shop info is missing.
        val shopId = ShopHelper.getShopId(shopRepository)
        val shopItemModel = ShopHelper.getShopInfo(shopRepository)
        val zoneId = shopItemModel?.supplierId ?: ""
        ShopHelper.syncShopNetInfo(shopRepository, shopId, zoneId, false)
    }

    // ---------- TOOLS ----------

    private suspend fun getOrderListParam(
        keyword: String? = null,
        orderType: FilterSubType? = null,
        isSearch: Boolean = false,
    ): Map<String, Any> {
        // Users with the all_ongoing_order_view permission get a null userId, so the query is not
        // narrowed to one user. Everyone else sees only their own orders. loadOrderProcessingCount
        // repeats this rule.
        val userId = if (UserSession.currentUser.value.checkPermission("all_ongoing_order_view")) {
            null
        } else {
            UserSession.currentUser.value?.userId
        }
        return orderRepository.buildOrderQuery(
            ShopHelper.getShopId(shopRepository),
            keyword,
            isSearch,
            orderType,
            userId
        )
    }

    /**
     * Indexes orderFilters directly, so the index must be in 0..4. Delivery and pickup add the
     * third-party counts. For example, dine_in 2, take_away 1, delivery 3, pick_up 0,
     * self_delivery 4 and self_pick_up 1 give 7 for delivery and 11 for "all".
     */
    fun getOrderCountForFilter(index: Int): Int {
        val model = orderFilters[index]
        val subType = model.filterSubType
        return when (subType) {
            FilterSubType.TypeDineIn -> orderCountModel.value?.dine_in ?: 0
            FilterSubType.TypeTakeAway -> orderCountModel.value?.take_away ?: 0
            FilterSubType.TypeDelivery -> (orderCountModel.value?.delivery ?: 0) + (thirdPartyOrderCount.value?.self_delivery ?: 0)
            FilterSubType.DeliverySelfPickUp -> (orderCountModel.value?.pick_up ?: 0) + (thirdPartyOrderCount.value?.self_pick_up ?: 0)
            else -> {
                (orderCountModel.value?.dine_in ?: 0) + (orderCountModel.value?.take_away ?: 0) +
                        (orderCountModel.value?.delivery ?: 0) + (orderCountModel.value?.pick_up ?: 0) +
                        (thirdPartyOrderCount.value?.self_delivery ?: 0) + (thirdPartyOrderCount.value?.self_pick_up ?: 0)
            }
        }
    }

    /**
     * Unlike getOrderCountForFilter, this accepts any index. The "all" entry and an out-of-range
     * index both return true without looking at counts.
     */
    fun hasOrdersForFilter(index: Int): Boolean {
        val subType = orderFilters.getOrNull(index)?.filterSubType
        return when (subType) {
            FilterSubType.TypeDineIn -> (orderCountModel.value?.dine_in ?: 0) > 0
            FilterSubType.TypeTakeAway -> (orderCountModel.value?.take_away ?: 0) > 0
            FilterSubType.TypeDelivery -> ((orderCountModel.value?.delivery ?: 0) + (thirdPartyOrderCount.value?.self_delivery ?: 0)) > 0
            FilterSubType.DeliverySelfPickUp -> ((orderCountModel.value?.pick_up ?: 0) + (thirdPartyOrderCount.value?.self_pick_up ?: 0)) > 0
            else -> true
        }
    }

    /**
     * The getter builds a new list on each access. Its order fixes what selectedFilterIndex means:
     * 0 all, 1 dine-in, 2 takeaway, 3 delivery, 4 self-pickup.
     */
    val orderFilters: List<OrderListFilterModel>
        get() = listOf(
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeAll, R.string.common_all, ColorFilterAll),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeDineIn, R.string.print_dine_in, ColorDineIn),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeTakeAway, R.string.print_takeaway, ColorTakeaway),
            OrderListFilterModel(FilterType.Type, FilterSubType.TypeDelivery, R.string.print_delivery, ColorDelivery),
            OrderListFilterModel(FilterType.Type, FilterSubType.DeliverySelfPickUp, R.string.print_self_pick_up, ColorSelfPickUp)
        )

    fun loadOrderProcessingCount() {
        viewModelScope.launch {
            val userId = if (UserSession.currentUser.value.checkPermission("all_ongoing_order_view")) {
                null
            } else {
                UserSession.currentUser.value?.userId
            }
            val shopId = ShopHelper.getShopId(shopRepository)
            // On failure, getOrNull is null, so the previous orderCountModel stays as it is.
            val result = orderRepository.getOrderProcessingCount(shopId, userId)
            result.getOrNull()?.let { model -> orderCountModel.value = model }
        }
    }

}
