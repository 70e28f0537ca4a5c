/*
 * Backs an order-taking screen by holding Compose state for order type, table, bar tab, guest
 * count, delivery platform and gift card mode, which the screen and helper coroutine objects read
 * through getters and setters. initPage has to run first. It applies the launch params, derives
 * which order types are allowed and whether guest count or seat numbers are needed, then loads the
 * bar tab setting, delivery platforms and free tables, and pushes the result to the resource
 * provider through loadState. Scans, customer binding and order placement are handed to separate
 * coroutine objects that receive this view model. onCreate starts watching the shop's pending
 * print work so printer status follows the print queue.
 */
package com.fensaren.module_order.common_order

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.order.cache.CheckoutNavigator
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.ChooseOrderTypeCacheModel
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.checkPermission
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import app.customer.state.CustomerScreenState
import app.common.ui.ToastManager
import ext.orFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lockscreen.LockScreenManager
import app.navigation.bar.HomeNavigationHelper
import app.printer.helper.PrinterHelper
import app.printer.status.PrintStatusWorkListRepository
import session.UserSession
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import login.LoginService
import app.event.EventBusHolder
import com.fensaren.module_order.common.view_model.OrderResourceProvider
import com.fensaren.module_order.common.view_model.OptionalTextState

/**
 * Repositories not marked val are handed to OrderBaseViewModel, so members such as shopRepository
 * and userRepository used below resolve to that base class. Two PrinterRepository parameters are
 * taken: printerRepository supplies receipt printers for scans, and printRepository supplies the
 * print work DAO.
 */
class CommonOrderViewModel(
    shopRepository: com.fensaren.data.shop.repository.ShopRepository,
    private val loginService: LoginService,
    dishRepository: com.fensaren.data.dish.repository.DishRepository,
    private val orderRepository: OrderRepository,
    val crmRepository: CRMRepository,
    barTabRepository: BarTabRepository,
    userRepository: UserRepository,
    val tableRepository: TableRepository,
    private val printerRepository: PrinterRepository,
    checkoutRepository: CheckoutRepository,
    private val printRepository: PrinterRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository
) : OrderBaseViewModel(
    shopRepository,
    dishRepository,
    barTabRepository,
    userRepository,
    checkoutRepository
) {

    private var currentUser: User? = null
    /**
     * Holds one of "in-store", "take-away", "self_delivery" or "bar_tab", as compared throughout,
     * and stays "in-store" until initPage applies the params.
     */
    private val orderTypeState: MutableState<String> = mutableStateOf("in-store")
    var shopName: MutableState<String> = mutableStateOf("")
    /**
     * tableId and tableNum are plain fields, not Compose state, so changing them does not
     * recompose. They are set from params and cleared when a platform other than in-store is
     * chosen.
     */
    var tableId: String = ""
    var tableNum: String = "" //tablename
    /*
    * requiresGuestCount 就餐人数是否必填，true: 在桌台开账前，则提示用户填入就餐人数 (default 1)
    * */
    private val requiresGuestCount: MutableState<Boolean> = mutableStateOf(false)
    val pickMealNumber: MutableState<String> = mutableStateOf("") // 取餐号

    /**
     * Matched against each table_num in tableList to find the selected table's id. It is cleared
     * when the order leaves in-store.
     */
    val selectedTableNum: MutableState<String> = mutableStateOf("") // 选中的桌台名
    /**
     * Filled only from empty_table_list by reloadDataForBackNav.
     */
    val tableList: SnapshotStateList<TableListItemModel> = mutableStateListOf()
    private val isManualOrder: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Plain list rebuilt from scratch by initDeliveryPlatformSetting on every call.
     */
    private val deliveryPlatforms = mutableListOf<DeliveryPlatformModel>()
    private val selectedDeliveryPlatform: MutableState<DeliveryPlatformModel?> =
        mutableStateOf(null)
    private val openPriceList: SnapshotStateList<OpenPriceListModel> = mutableStateListOf()
    var orderPrintQueue = CustomerScreenState()
    private val peopleDiningNumber: MutableState<Int?> = mutableStateOf(null)
    /**
     * Set through setOrderIdValue and passed to checkout by toCheckout. It is "" until set.
     */
    private var orderId: String = ""
    private val printOnCheckout = mutableStateOf(false)
    private val dualPriceEnabled = mutableStateOf(false)
    private val giftCardFlag = mutableStateOf(false)
    fun getDualPriceEnabled() = dualPriceEnabled.value
    fun isGiftCard() = giftCardFlag.value

    fun getRequiresGuestCount(): MutableState<Boolean> = requiresGuestCount
    fun getIsManualOrder(): MutableState<Boolean> = isManualOrder
    fun setDualPriceEnabled(enabled: Boolean) {
        dualPriceEnabled.value = enabled
    }

    fun setGiftCardFlag(value: Boolean) {
        giftCardFlag.value = value
    }

    fun setOrderType(type: String) {
        orderTypeState.value = type
    }

    @JvmName("setTableIdFn")
    fun setTableId(id: String) {
        tableId = id
    }

    @JvmName("setTableNumFn")
    fun setTableNum(num: String) {
        tableNum = num
    }

    fun setCurrentUser(user: User?) {
        currentUser = user
    }

    /**
     * Accepts only ASCII letters and digits. The * quantifier lets an empty string match, so ""
     * and "A12" return true while "A-1" returns false.
     */
    private fun isAlphanumeric(pickMealNumber: String): Boolean {
        val regex = Regex("^[A-Za-z0-9]*$")
        return regex.matches(pickMealNumber)
    }

    fun getDeliveryPlatforms(): List<DeliveryPlatformModel> = deliveryPlatforms

    @JvmName("getTableListFn")
    fun getTableList(): SnapshotStateList<TableListItemModel> = tableList
    fun getOrderType(): String {
        return orderTypeState.value
    }

    @JvmName("getPickMealNumberFn")
    fun getPickMealNumber() = pickMealNumber
    @JvmName("getSelectedTableNumFn")
    fun getSelectedTableNum() = selectedTableNum
    @JvmName("getOrderPrintQueueFn")
    fun getOrderPrintQueue() = orderPrintQueue
    fun getPeopleDiningNumberState(): MutableState<Int?> {
        return peopleDiningNumber
    }
    /**
     * Returns "" when no table in tableList has the selected name. The bounds check also covers
     * the -1 from findSelectedTableIndex.
     */
    fun getSelectedTableId():String {
        val index =findSelectedTableIndex()
        return if(index>=0 && index < getTableList().size) {
            getTableList()[index].table_id
        } else {
            ""
        }
    }
    /**
     * Walks the whole list without stopping, so if several tables share a table_num the last match
     * wins. It returns -1 for an empty list or when nothing matches.
     */
    fun findSelectedTableIndex(): Int {
        var index = -1
         getTableList().forEachIndexed { ix, element ->
            if (element.table_num == getSelectedTableNum().value) {
                index = ix
            }
        }
        return index
    }

    /**
     * Returns the seat number as the dining count only for a non-manual order with seat ordering
     * on, a table id, and a type that is neither take-away nor self_delivery; otherwise it returns
     * null. Example: seat ordering on, tableId "T1", in-store, not manual, seat 4 gives 4; the
     * same order as take-away gives null.
     */
    fun computeDiningNumber(): Int?{
        return if(getPreAuthRequiredState().value && getTableId().isNotEmpty()&& getOrderType()!="take-away" && getOrderType() != "self_delivery" && !getOrderTypeEnabled()) {
            getSeatNumber().value ?: 1
        } else null

    }

     fun getSelectedDeliveryPlatformState(): MutableState<DeliveryPlatformModel?> = selectedDeliveryPlatform


    /**
     * Print work is observed against the owner passed here, so the observation is bound to that
     * owner's lifecycle.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        subscribePrintWork(owner)
    }

    fun getIsLoading(): MutableState<Boolean> = isLoading
    fun isNotGiftCard(): Boolean {
        return !isGiftCard()
    }

    @JvmName("getTableIdFn")
    fun getTableId(): String = tableId
    @JvmName("getTableNumFn")
    fun getTableNum(): String = tableNum

    /**
     * Places the order on the view-model scope (permission: checkout follows) and reports the result to onClick.
     */
    fun runWithPermission(permission:Boolean=false,onClick: (permission:Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // A new PlaceOrderCoroutine is built for each call and invoked at once. Because it
            // runs on viewModelScope, it is cancelled when the view model is cleared.
            PlaceOrderCoroutine(onClick, this@CommonOrderViewModel, permission)()
        }
    }

    /**
     * Step order matters. Manual flag, gift card flag and order type are set before
     * refreshPaymentState, because that method reads them to decide guest count and seat ordering,
     * and those results gate the guest count and platform steps below. A null params gives an
     * in-store, non-manual, non-gift-card order with no table or bar tab.
     */
    fun initPage(params: EmptyPlaceOrderParamsModel?) {
        viewModelScope.launch {
            super.initOrderState()
            val userInfo = loginService.getUserInfo()
            setCurrentUser(userInfo?.user)
            shopName.value = ShopUtil.getShopName(shopRepository)
            setManualOrder(params != null && params.isManualOrder)
            setGiftCardFlag(params != null && params.isGiftCard)
            setOrderType(params?.orderType ?: "in-store")
            setTableId(params?.tableId ?: "")
            setTableNum(params?.tableNum ?: "")
            getBarTabName().value = params?.barTabName ?: ""
            setBarTabId(params?.barTabId)
            getBarTabPreAuthAmount().value = params?.barTabPreAuthAmount ?: 0L
            getBarTabStatus().value = params?.barTabStatus
            // Clearing first means a repeated initPage does not pile up pre-auth entries.
            getPreAuthList().clear()
            params?.pre_auth_list?.let {
                getPreAuthList().addAll(it)
            }
            // bindCustomer starts its own coroutine, so the customer may finish binding after the
            // rest of initPage has run.
            params?.customerModel?.let {
                bindCustomer(it)
            }
            refreshPaymentState()
            // Re-applies a non-empty bar tab name. orFalse turns a missing params or name into
            // false, leaving the "" set earlier.
            if (params?.barTabName?.isNotEmpty().orFalse()) {
                getBarTabName().value = params?.barTabName.toString()
            }
            initBarTabSetting()

            // The guest count from params is kept only when refreshPaymentState has made guest
            // count required.
            if (getRequiresGuestCount().value) {
                getGuestCountState().value = params?.peopleDiningNumber
            }
            // Platforms are built for self_delivery orders, and for manual orders where the
            // cashier picks the type.
            if (getOrderType() == "self_delivery" || getOrderTypeEnabled()) {
                initDeliveryPlatformSetting()
            }
            // Without a payment configuration the dual price flag keeps its earlier value. A
            // missing dual_price block counts as disabled.
            val paymentConfiguration = ShopUtil.getPaymentConfiguration(shopRepository)
            if (paymentConfiguration != null) {
                setDualPriceEnabled(paymentConfiguration.dual_price?.enable ?: false)
                getResourceProvider().setDualPriceEnabled(getDualPriceEnabled())
            }
            if (isGiftCard()) {
                loadGiftCardDishes()
            }
            // Tables, order data and the resource provider are refreshed last, once type and table
            // fields are settled. reloadDataForBackNav returns before its table request completes.
            reloadDataForBackNav()
            refreshOrderData()
            loadState()
        }
    }

    /**
     * Reads the shop id from the locally stored user, using "" when there is none, and observes
     * that shop's print work. A non-empty list updates the oldest pending printer, and an empty
     * one clears PrinterStatusManager's printer list. Any exception during setup is logged, and no
     * observer is attached.
     */
    fun subscribePrintWork(owner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                val printWorkDao = printRepository.getPrintWorkDao()
                val userInfo = userRepository.getUserInfoFromLocal()
                val shopId = userInfo?.user?.shopId ?: ""
                printWorkDao.workFlow(shopId).observe(owner){
                    if (it.isNotEmpty()) {
                        // 有待打印任务
                        printerStatusRepository.updateOldestPendingPrinter(
                            it
                        )
                    } else {
                        // 没有待打印任务
                        PrinterStatusManager.getIns().printerInfoModelArrayList.clear()
                    }
                }
            } catch (e: Exception) {
                Log.e("CommonOrderViewModel", "subscribePrintWork failed", e)
            }
        }
    }

    /**
     * Opens checkout first, then decides whether to finish the activity. It finishes when the
     * cached where_to_back_after_checkout value is "order_center", when the shop auto-locks after
     * checkout, for an in-store order in table mode, or for a bar_tab order. Example: a take-away
     * order with no cached value and no auto-lock leaves the activity open. A null activity is
     * ignored.
     */
    fun toCheckout(activity: Activity?) {
        viewModelScope.launch {
            CheckoutNavigator.openCheckout(orderId, printOnCheckout.value)
            val shopFullSettingModel = ShopUtil.getShopFullSetting(shopRepository)
            val whereToBackAfterCheckout = CacheStore.getString(
                Utils.getApp(), "where_to_back_after_checkout", ""
            )
            if (whereToBackAfterCheckout == "order_center" || shopFullSettingModel?.operate_setting?.auto_lock_screen_setting?.after_checkout.orFalse() || (getOrderType() == "in-store" && HomeNavigationHelper.tableModeState.value) || getOrderType() == "bar_tab") {
                activity?.finish()
            }
        }
    }

    /**
     * Acts only when the shop's after_order_dishes auto-lock setting is true; a missing setting
     * counts as off. After an 800 ms wait it locks, switches the page to home and posts the lock
     * event.
     */
    private suspend fun tryLockScreenAfterOrderDishes() {
        val shopFullSettingModel = ShopUtil.getShopFullSetting(shopRepository)
        if (shopFullSettingModel?.operate_setting?.auto_lock_screen_setting?.after_order_dishes == true) {
            delay(800)
            LockScreenManager.lock()
            //将界面跳到首页屏幕
            ToastManager.sendChangePageEvent("home")
            EventBusHolder.lockScreen()
        }

    }

    /**
     * Hands the intent and the shop's universal receipt printers to
     * PrinterHelper.handleScanResult, then routes on the returned "type". A null type is ignored,
     * "scan_type_crm" goes to handleCrmScan, and any other type is treated as a dish code.
     */
    fun handleCommonScanPay(data: Intent) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val cloudPrinterData = printerRepository.getUniversalReceiptPrinters(shopId)
            val scanMap = PrinterHelper.handleScanResult(cloudPrinterData, data)
            when (scanMap["type"]) {
                null -> {}

                "scan_type_crm" -> {
                    val code = scanMap["value"]
                    if (code != null) {
                        handleCrmScan(code)
                    }
                }

                else -> {
                    val dishCode = scanMap["value"]
                    if (dishCode != null) {
                        val dishModel = getDishByCode(dishCode.toString())
                            // A dish is added only when one is found and its dishes_code contains
                            // the scanned code; every other case shows the scan failure toast.
                            if (dishModel != null && dishModel.dishes_code.contains(dishCode.toString())) {
                            selectDishOnClick(this@CommonOrderViewModel, dishModel)
                        } else {
                            ToastHelper.showErrorText(R.string.scan_add_fail)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs HandCrmScanResult with this view model in its own coroutine; the caller gets no signal
     * when it ends.
     */
    fun handleCrmScan(pendingCode: Any?) {
        viewModelScope.launch {
            HandCrmScanResult(pendingCode, this@CommonOrderViewModel).invokeSuspend()
        }
    }

    /**
     * 选择外卖平台方式
     */
    fun selectDeliveryPlatform(item: DeliveryPlatformModel?) {
        // "take-away" and "in-store" map to order types of the same name. Any other platform
        // becomes self_delivery, while the cache keeps that platform's own value. A null item
        // changes no type but still refreshes the resource provider and saves the cache.
        viewModelScope.launch {
            var cache: ChooseOrderTypeCacheModel =
                shopRepository.getChooseOrderTypeCache()
            cache = cache.copy()
            if (item != null) {
                if (item.platform == "take-away") {
                    setOrderType("take-away")
                    selectedDeliveryPlatform.value = item
                    cache.platform = "take-away"
                } else if (item.platform == "in-store") {
                    setOrderType("in-store")
                    selectedDeliveryPlatform.value = item
                    cache.platform = "in-store"
                } else {
                    setOrderType("self_delivery")
                    selectedDeliveryPlatform.value = item
                    cache.platform = item.platform
                }
                // Leaving in-store clears the selected table name and both table fields, so no
                // table stays attached to a take-away or delivery order.
                if (getOrderType() != "in-store") { //非堂食要清除桌台
                    selectedTableNum.value = ""
                    setTableId("")
                    setTableNum("")
                }
            }
            loadState()
            shopRepository.saveChooseOrderTypeCache(cache)
        }
    }


    fun bindCustomer(data: CustomerModel) {
        viewModelScope.launch {
            // SetCustomerModel runs with this view model in a separate coroutine, so binding
            // finishes after bindCustomer returns.
            SetCustomerModel(data, this@CommonOrderViewModel).invokeSuspend()
        }

    }

    /**
     * After the base reset, the resource provider first gets tableNum, then the selected table
     * name overrides it when one is set. Example: tableNum "A1" with selected "B2" ends as "B2";
     * with selected "" it stays "A1". Bar tab name and order type follow.
     */
    override fun resetOrderInfo() {
        super.resetOrderInfo()
        getResourceProvider().setTableNum(tableNum)
        if (getSelectedTableNum().value.isNotEmpty()) {
            getResourceProvider().setTableNum(getSelectedTableNum().value)
        }
        getResourceProvider().setBarTabName(getBarTabName().value)
        getResourceProvider().setOrderType(getOrderType())
    }

    /**
     * 刷新当前挂账单的预授权金额、状态和预授权列表
     */
    override fun onPaymentReset() {
        viewModelScope.launch {
            // Users without all_ongoing_order_view fetch only their own bar tabs by passing their
            // user id; everyone else passes null.
            val userId = if (!UserSession.currentUser.value.checkPermission("all_ongoing_order_view")) {
                UserSession.currentUser.value?.userId
            } else {
                null
            }
            val barTabList = barTabRepository.getBarTabList(
                ShopUtil.getShopId(shopRepository), "", userId = userId
            )
            // When the current bar tab is found, its amount (0 when null), status and pre-auth
            // list replace the local values. A missing tab or a failed request leaves them
            // unchanged.
            barTabList.onSuccess { list ->
                val barTab = list.firstOrNull { it.id == getBarTabId() }
                if (barTab != null) {
                    getBarTabPreAuthAmount().value = barTab.auth_amount ?: 0L
                    getBarTabStatus().value = barTab.status
                    getPreAuthList().clear()
                    barTab.pre_auth_list?.let {
                        getPreAuthList().addAll(it)
                    }
                }
            }
        }
    }

    /**
     * 刷新空闲桌台列表
     */
    fun reloadDataForBackNav() {
        viewModelScope.launch {
            // The table request runs on the IO dispatcher. The list is cleared and refilled back
            // on the launching dispatcher, and only on success, so a failure keeps the previous
            // tables.
            val emptyTableList = withContext(Dispatchers.IO) {
                tableRepository.getTableGroupStatusList()
            }
            emptyTableList.onSuccess {
                getTableList().clear()

                it.empty_table_list?.forEach { item ->
                    getTableList().add(item)
                }

            }
        }

    }


    private suspend fun initBarTabSetting() {
        // No request is made without a bar tab id, and a failed request keeps the earlier setting.
        if(getBarTabId().isNullOrBlank()) return
        val barTabSetting =
            barTabRepository.getBarTabSetting(ShopUtil.getShopId(shopRepository))
        barTabSetting.onSuccess {
            getBarTabSettingState().value = it
        }
    }

    /**
     * Builds the list in a fixed order. In-store and take-away are added only for manual orders
     * with that type enabled; then self_delivery and each external platform whose status is "on"
     * are added when self delivery is enabled. The cached platform wins, otherwise the first
     * entry: [in-store, take-away] with cache "take-away" selects take-away. An empty list leaves
     * the selection null.
     */
    private suspend fun initDeliveryPlatformSetting() {
        deliveryPlatforms.clear()
        if (getOrderTypeEnabled() && getInStoreEnabled().value) {
            deliveryPlatforms.add(DeliveryPlatformModel(platform = "in-store"))
        }
        if (getOrderTypeEnabled() && getTakeAwayEnabled().value) {
            deliveryPlatforms.add(DeliveryPlatformModel(platform = "take-away"))
        }
        if (getSelfDeliveryEnabled().value) {
            deliveryPlatforms.add(DeliveryPlatformModel(platform = "self_delivery"))
            shopRepository.getDeliverySettingFromLocal()?.delivery_platforms?.let {
                if (it.isNotEmpty()) {
                    for (item in it) {
                        if (item.status == "on") {
                            deliveryPlatforms.add(item)
                        }
                    }
                }
            }
        }
        selectedDeliveryPlatform.value = deliveryPlatforms.firstOrNull()
        val cache = shopRepository.getChooseOrderTypeCache()
        selectedDeliveryPlatform.value =
            deliveryPlatforms.firstOrNull { it.platform == cache.platform }
                ?: deliveryPlatforms.firstOrNull()
        // selectDeliveryPlatform launches its own coroutine, which clears tables for non-in-store
        // and saves the cache. The when below sets the order type straight away.
        selectDeliveryPlatform(selectedDeliveryPlatform.value)
        when (selectedDeliveryPlatform.value?.platform) {
            "in-store" -> {
                setOrderType("in-store")
            }

            "take-away" -> {
                setOrderType("take-away")
            }

            else -> {
                // Only a non-null platform sets self_delivery; with no platform the order type
                // stays as it was.
                selectedDeliveryPlatform.value?.platform?.let {
                    setOrderType("self_delivery")
                }
            }
        }
    }

    /**
     * Guest count and seat ordering each need their shop setting, table mode, an in-store order
     * and a non-gift-card order. Seat ordering also resets the seat number to 1. Example:
     * order_by_seat on, table mode, in-store, not a gift card gives seat ordering on with seat 1.
     */
    private fun refreshPaymentState() {
        getInStoreEnabled().value = ShopUtil.isInStoreEnabled()
        getTakeAwayEnabled().value = ShopUtil.isTakeAwayEnabled()
        // 外卖平台还需要查看线上订单的权限
        getSelfDeliveryEnabled().value = ShopUtil.isSelfDeliveryEnabled() &&
                UserSession.currentUser.value?.permissions?.contains("view_online_order").orFalse()
        val isTableMode = HomeNavigationHelper.tableModeState.value
        val orderSetting = ShopUtil.getOrderSetting()
        this.requiresGuestCount.value = orderSetting?.requires_guest_count.orFalse() &&
                isTableMode && getOrderType() == "in-store" && !isGiftCard()
        getPreAuthRequiredState().value = orderSetting?.order_by_seat.orFalse() &&
                isTableMode && getOrderType() == "in-store" && !isGiftCard()
        if (getPreAuthRequiredState().value) {
            getSeatNumber().value = 1
        }
    }

    // ---- members the screen reaches under these names ----
    /** The cashier picks the order type / platform / table on this order (a manual order). */
    fun isReady(): Boolean = getOrderTypeEnabled()
    /**
     * The JvmName keeps this property's getter apart from the isReady() function, whose JVM
     * signature it would otherwise share.
     */
    @get:JvmName("readyValue")
    val isReady: Boolean get() = isReady()
    /** The order's remark typed on the cart. */
    val remarkState = mutableStateOf("")
    /** Seat ordering is on: the order's seat is recorded when it is placed. */
    @get:JvmName("confirmEnabled2State")
    val confirmEnabled2: MutableState<Boolean> get() = isSeatNumberEnabled
    /** The eat-first-pay-later seat prompt is shown after the order is placed. */
    val isShowTableEate = mutableStateOf(false)

    @JvmName("getUserRepositoryFn")
    fun getUserRepository() = userRepository

    @JvmName("getShopRepositoryFn")
    fun getShopRepository() = shopRepository

    fun getOrderRepository() = orderRepository

    /**
     * The id set here is the one toCheckout opens; until it is set, checkout receives "".
     */
    fun setOrderIdValue(id: String) {
        orderId = id
    }

    fun checkAlphanumeric(text: String): Boolean = isAlphanumeric(text)

    /** The free tables are loaded again (reloadDataForBackNav). */
    fun refreshEmptyTableList() = reloadDataForBackNav()

    /**
     * Lets callers outside the class run the private lock step. Being suspend, it must be called
     * from a coroutine, and it waits out the 800 ms delay when locking.
     */
    suspend fun callTryLockScreenAfterOrderDishes() = tryLockScreenAfterOrderDishes()
    /** A CRM member code scanned on the customer panel. */
    fun handleCrmScan(scanCodeNumber: Any?, unit: Unit = Unit) = handleCrmScan(pendingCode = scanCodeNumber)
    /** The order's type (in-store, take-away, self_delivery, bar_tab). */
    @get:JvmName("orderTypeValue")
    val orderType: String get() = orderTypeState.value
    @get:JvmName("giftCardValue")
    val isGiftCard: Boolean get() = giftCardFlag.value
    @get:JvmName("selectedDeliveryPlatformStateValue")
    val selectedDeliveryPlatformState: MutableState<DeliveryPlatformModel?> get() = selectedDeliveryPlatform
    @get:JvmName("peopleDiningNumberStateValue")
    val peopleDiningNumberState: MutableState<Int?> get() = peopleDiningNumber
    /**
     * These three flags are written by refreshPaymentState and read when
     * initDeliveryPlatformSetting builds the platform list.
     */
    private val inStoreEnabled = mutableStateOf(false)
    private val takeAwayEnabled = mutableStateOf(false)
    private val selfDeliveryEnabled = mutableStateOf(false)

    @JvmName("getResourceProviderFn")
    fun getResourceProvider(): OrderResourceProvider = resourceProvider

    /** The cashier picks the order type (in-store / take-away / delivery) on a manual order. */
    fun getOrderTypeEnabled(): Boolean = isManualOrder.value

    fun setManualOrder(manual: Boolean) {
        isManualOrder.value = manual
    }

    /** Seat ordering is on for this order (table mode, in-store, shop orders by seat): the cart's seat rows. */
    fun getPreAuthRequiredState(): MutableState<Boolean> = isSeatNumberEnabled

    @JvmName("getSeatNumberFn")
    fun getSeatNumber(): MutableState<Int> = seatNumber

    @JvmName("getBarTabNameFn")
    fun getBarTabName(): MutableState<String> = barTabName

    fun getBarTabId(): String? = barTabId.value

    /**
     * A null id is stored as "" in barTabId, so getBarTabId then returns "" rather than null,
     * while remark receives the raw value, null included.
     */
    fun setBarTabId(id: String?) {
        barTabId.value = id.orEmpty()
        remark = id // the page's bar tab actions and pre-auth read the tab id as remark (barTabIdFallback)
    }

    fun getBarTabPreAuthAmount(): MutableState<Long> = barTabAmount

    fun getBarTabStatus(): OptionalTextState = OptionalTextState(barTabStatusState)

    fun getPreAuthList() = preAuthItems

    fun getGuestCountState(): MutableState<Int?> = guestCount

    fun getBarTabSettingState() = barTabSetting

    fun getInStoreEnabled(): MutableState<Boolean> = inStoreEnabled

    fun getTakeAwayEnabled(): MutableState<Boolean> = takeAwayEnabled

    fun getSelfDeliveryEnabled(): MutableState<Boolean> = selfDeliveryEnabled

    /** A gift card order sells the company's gift cards: their setting is loaded. */
    fun loadGiftCardDishes() = updateGiftCardSetting()

    /** The order's table, bar tab and type are passed on to what the customer screen shows. */
    fun loadState() = resetOrderInfo()

}
