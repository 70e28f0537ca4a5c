package com.fensaren.module_order.common.view_model

import analytics.AnalyticsTracker
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_checkout.model.PaymentSuccessDialogTipsModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.common.model.ExtraOptions
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.view.CalculatorInputModel
import event.EventBusHolder
import extensions.isTrue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import order.detail.state.OrderDetailState
import com.google.accompanist.swiperefresh.SwipeRefreshState
import app.common.util.StringResUtils
import tips.ExpiredTipState
import com.fensaren.data.bar_tab.model.isOperateAsync
import app.common.util.ShopUtil
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import app.calculator.ui.CalculatorController
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.dish.exception.OutOfStockErrorException
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.exception.PayingBillAddDishException
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.GiftCardResultModel
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.datacache.DataCacheUtil
import app.common.ui.TertiaryEventHolder
import org.koin.java.KoinJavaComponent
import app.common.util.MoneyFormatter
import app.common.util.NumberParser
import app.common.util.ToastHelper
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.shop.constant.DishRequestSourceType
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import drarador.ElectronicScaleState
import app.log.LogUtils
import android.content.Context
import com.fensaren.data.checkout.model.OfflinePayResultStatusEnum
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.module_order.common.view.ViewState
import com.fensaren.project_common.net.CommonException
import com.fensaren.module_common.ext.orFalse
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import app.common.util.UserPermissionUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.app.Activity
import com.fensaren.data.bar_tab.exception.BarTabAlreadyHasOrderException
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.table.model.getName
import com.fensaren.data.table.model.getSalePrice
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.export_db.entity.SkuSpec
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.project_common.net.CommonApiException
import app.common.ui.ToastManager
import navigation.PageEvents
import com.fensaren.data.order.model.detail_v2.ext.getBarTabPreAuthAmount
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.shop.model.GiftCardSetting
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.exception.PaxReportNoTerminalException
import com.fensaren.data.shop.model.getDefaultSpecificationIndex
import com.fensaren.data.shop.model.haveDefaultSpecification
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException
import com.fensaren.module_common.ext.BooleanUtils
import app.pax.pay.PaxSiPayManager
import app.payment.PayChannelFormatter
import app.util.DateFormatter
import app.websocket.AppWebSocketManager
import androidx.lifecycle.LifecycleOwner
import app.database.dao.DishCategoryCache
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.module_order.common.model.getTempShopCartModel
import com.fensaren.module_common.model.ExpiredConfigModel
import app.expiration.ExpirationReminders
import app.common.util.TimeFormatter

/**
 * Shared state holder for the order screens. It also implements DefaultLifecycleObserver, so it
 * can be added to a lifecycle.
 */

abstract class OrderBaseViewModel(
    val shopRepository: ShopRepository,
    val dishRepository: DishRepository,
    val barTabRepository: BarTabRepository,
    val userRepository: UserRepository,
    val checkoutRepository: CheckoutRepository
) : ViewModel(), DefaultLifecycleObserver {

    // ---- from OrderBaseViewModel.kt ----
    /**
     * These fields are plain vars, not Compose state. Writing them does not redraw any screen.
     */
    var pendingMessage: String? = null
    var editingCartItem: ShopCartModel? = null
    var pendingAction: (() -> Unit)? = null
    var dishSetting: DishSettingModel? = null
    var isProcessing = false
    var loadJob: Job? = null
    var isSubmitting = false
    private var payJob: Job? = null
    private var offlinePayInfo: OfflinePayInfo? = null
    var lastAddedCartItem: ShopCartModel? = null
    var isCancelRequested = false
    var deJaVooManager: DeJaVooManager? = null
    var afterIncreasePreAuthOperation: BarTabAfterIncreasePreAuthOperationModel? = null
    var pendingCallback: (() -> Unit)? = null
    /**
     * Fields declared with "by" read and write the value directly. The others hold the
     * MutableState object, so callers go through .value.
     */
    val categories get() = categoryList // the categories loaded (dishCategoryList), each with its dishes
    var refreshing by mutableStateOf(false)
    var refreshState = SwipeRefreshState(false)
    val pageLoading = mutableStateOf(false)
    private var dialogVisible2 = mutableStateOf(false)
    private val errorMessage3 get() = searchKeyword // the selected category (selectedDishCategoryId)
    /**
     * These are plain lists. Reassigning them is not observed, unlike dishListState.
     */
    var allDishes: MutableList<DishModelEntity> = ArrayList()
    internal var dishes: MutableList<DishModelEntity> = ArrayList()
    var dishListState = mutableStateListOf<DishModelEntity>()
    val currentTab = mutableStateOf(0)
    internal var extraList = mutableStateListOf<ExtraModel>()
    val extraOptionMap = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    /**
     * Plain maps, not snapshot state. Edits here are invisible to composition.
     */
    internal val extraNamesById = mutableMapOf<Int, String>()
    internal var extraModels = mutableStateListOf<ExtraModel>()
    val extraNeedingMap = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    internal val extraNameMap = mutableMapOf<Int, String>()
    val discountCode = mutableStateOf("")
    private val selectedNeedingId = mutableStateOf("")
    val customerName = mutableStateOf("")
    /**
     * The outer map is read-only and not observed. Only edits inside each SnapshotStateList
     * recompose, and adding a dish means assigning a new map.
     */
    internal var extraOptionsByDish: Map<String, SnapshotStateList<ExtraOptions>> = LinkedHashMap()
    var errorMessage = mutableStateOf("")
    private var isDialogShown = mutableStateOf(false)
    private val dishQuantities = mutableStateMapOf<String, Int>()
    val currentCartItem = mutableStateOf<ShopCartModel?>(null)
    var cartItems = mutableStateListOf<ShopCartModel>()
    /**
     * This holds a Lazy, not the instance. ShopCartStateMap is built on the first read of .value
     * and reused after that.
     */
    protected val coroutineHelper = lazy(ShopCartStateMapInitializer)
    val itemCount = mutableStateOf<Int?>(null)
    val confirmVisible = mutableStateOf(false)
    private val isCartVisible = mutableStateOf(false)
    private val isCheckoutEnabled = mutableStateOf(false)
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    private val isPaymentDialogShown = mutableStateOf(false)
    val dialogVisible = mutableStateOf(false)
    val dishLoading = mutableStateOf(false)
    val errorVisible = mutableStateOf(false)
    val cartVisibleState = mutableStateOf(false)
    internal val failedDishes = mutableListOf<FailedDishesItems>()
    var pendingItem: ShopCartModel? by mutableStateOf(null)
    private var saleNumText = mutableStateOf("")
    var selectedDish = mutableStateOf<DishesItem?>(null)
    private val addCustomerState = mutableStateOf(false)
    private val isPreAuthRequired = mutableStateOf(false)
    val dishDialogShownState = mutableStateOf(false)
    /**
     * The text is resolved once, when the view model is created. A later change of language does
     * not update it.
     */
    val extraLoadState = mutableStateOf(StringResUtils.getStringResource(R.string.delivery_order_type_ready))
    val amountCents = mutableStateOf<Long>(-1L)
    val displayPrice = mutableStateOf<String>("")
    val barTabId = mutableStateOf("")
    var customerSession = ExpiredTipState()
    internal val isDishListLoading = mutableStateOf(false)
    private val attributeText  = mutableStateOf("")
    val barTabSetting = mutableStateOf<BarTabSettingModel?>(null)
    val seatNumber = mutableStateOf(0)
    val orderSaver = OrderDetailState()
    private val alertVisible = mutableStateOf(true)
    private val confirmVisibleUnused = mutableStateOf(false)
    var orderDetail = mutableStateOf<OrderDetailModel?>(null)
    private var barTabSetting2 = mutableStateOf<BarTabSettingModel?>(null)
    private var editingState = mutableStateOf(false)
    val isRefreshing = mutableStateOf(false)
    private val isError = mutableStateOf(false)
    private val isAutoPay = mutableStateOf(false)
    private val isPayEnabled = mutableStateOf(false)
    val cashierName = mutableStateOf("")
    private val paymentSuccessDialog = mutableStateOf<PaymentSuccessDialogTipsModel?>(null)
    private val preAuthDialog = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    /**
     * Also a Lazy. The factory is only created on the first read of .value.
     */
    val errorHandler = lazy(DeJaVooManagerFactory)
    var paxPayingModel = PaxEcrPayingModel()
    var barTabAmount = mutableStateOf(0L)
    var errorMessage2 = mutableStateOf("")
    var barTabStatusState = mutableStateOf("")
    val preAuthItems = mutableStateListOf<PreAuthListItemModel>()
    private val isCancelEnabled = mutableStateOf(false)
    private val deJaVooStatus = mutableStateOf("")
    private var isDeJaVooConnected = mutableStateOf(false)
    private val isCancelable = mutableStateOf(false)
    private val checkingOut = mutableStateOf(false)
    val cancelDialogVisible = mutableStateOf(false)
    private val barTabPreAuthResult = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    private val isBarTabSettled = mutableStateOf(false)
    val confirmDialogVisible = mutableStateOf(false)
    private val barTabCode = mutableStateOf("")
    val isConfirmEnabled = mutableStateOf(false)
    val isSplitEnabled = mutableStateOf(false)
    private val isRequestingCheckout = mutableStateOf(false)
    private var isFirstLoad by mutableStateOf(false)
    var cancelReason by mutableStateOf(false)
    val isPaymentPending = mutableStateOf(false)
    val calcState = mutableStateOf(false)
    private var payDialogState = mutableStateOf(CalculatorInputModel())
    private var cancelDialogState = mutableStateOf(CalculatorInputModel())
    private var errorDialogState = mutableStateOf(CalculatorInputModel())
    var giftCardSetting: GiftCardSetting? by mutableStateOf(null)
    /**
     * Reads the shop's full setting and, only when auto lock after order cancel is on, sends the
     * app to the home page. Any missing level in the setting chain makes the whole value null.
     */
    private suspend fun tryLockScreenAfterCancelOrder(){
        val setting = ShopUtil.getShopFullSetting(shopRepository)
        val lockScreenAfterOrderCancel = setting?.operate_setting?.auto_lock_screen_setting?.after_cancel_order
        // Returns early unless the after-cancel-order lock flag is set, so shops without the
        // setting never leave the current page.
        if (!lockScreenAfterOrderCancel.isTrue()) return
        // Short pause before switching to the home page and locking the screen
        delay(800)
        AnalyticsTracker.track()
        PageEvents.sendChangePageEvent("home")
        EventBusHolder.lockScreen()
    }
    /**
     * Starts at zero. Atomic increments keep counts exact when requests finish on different
     * threads.
     */
    val requestCounter = AtomicInteger(0)
    /**
     * Starts at IDLE for every new view model. It is a plain field, not snapshot state, so
     * changing it never triggers recomposition.
     */
    internal var payState: PayState = PayState.IDLE
    /**
     * A bare object with no state of its own. Its only use is as a lock identity for synchronized
     * blocks.
     */
    val stateLock = Any()
    /**
     * The three states of a payment flow. A cancel is tracked separately from paying so that the
     * two cannot both be in progress under one value.
     */
    enum class PayState {
        IDLE, PAYING, CANCELLING
    }

    // ---- from OrderBaseViewModel.2.kt ----
    var isPreAuthPending = false
    var cancelPending = false
    var retainSuccessDialog = false
    val showSuccessDialog = mutableStateOf(false)
    val showCancelSuccessDialog = mutableStateOf(false)
    val showPaySuccessDialog = mutableStateOf(false)
    val payTips = mutableStateOf("")
    var stateStore = SwipeRefreshState(false)
    var loadingDishes by mutableStateOf(false)
    val paymentSuccessTips = mutableStateOf<PaymentSuccessDialogTipsModel?>(null)
    val errorVisible2 = mutableStateOf(false)
    var cachedDishes: List<DishModelEntity> = emptyList()
    val extraOptionNameMap = mutableMapOf<Int, String>()
    val countMap = mutableStateMapOf<String, Int>()
    /** barTab模式状态 */
    val isSeatNumberEnabled = mutableStateOf(false)
    /** cart **/
    // 选中的购物车展示项
    var selectedCartItem by mutableStateOf<ShopCartModel?>(null)
    var selectedDishItem = mutableStateOf(DishesItem())
    // 判断点击编辑商品更新数据
    var shopCartModelEditSnapshot by mutableStateOf<ShopCartModel?>(null)
    /** Pre-Auth 弹窗数据 */
    val preAuthDialogData = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    @JvmName("getAllDishesFn")
    fun getAllDishes(): MutableList<DishModelEntity>{
        return allDishes
    }
    fun getDishListLoaded(): MutableState<Boolean>{
        return editingState
    }
    /** The dish list has been built (false while it is swapped). */
    val payingState = mutableStateOf(false)
    fun getTipEnabled(): MutableState<Boolean>{
        return isRequestingCheckout
    }
    fun addDishToCart(
        selectedDish: DishModelEntity,
        cartList: MutableList<ShopCartModel>
    ): Long {
        // A new line starts with quantity 1 and SKU attribute 0. The seat is recorded only while
        // seat numbers are enabled, otherwise null.
        val shopCartModel1 = ShopCartModel(
            saleNum = mutableStateOf(1),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(0),
            seatNumber = if(isSeatNumberEnabled.value) seatNumber.value.toString() else null
        )
        modifierAddOnsOptionList(selectedDish).forEach {
            val key: String = it.id
            shopCartModel1.selectExtraOptionMap[key] = mutableStateListOf()
            // 判断所有选项是否是必选的
            if (it.choose_limit.min_choose == 1){
                // Groups with min_choose == 1 get their first in-stock value preselected with
                // quantity 1. The labelled return stops at that first hit. If nothing is in stock,
                // the list stays empty.
                run loop@{
                    it.values?.forEachIndexed { index, i ->
                        if (i.stock_status == "in_stock") {
                            (shopCartModel1.selectExtraOptionMap[key] as SnapshotStateList<Pair<Int, Int>>?)?.add(Pair(index, 1))
                            return@loop
                        }
                    }
                }
            }
        }

        // This repeats the same preselection for the needing map. It walks the same groups, so
        // both maps end up with identical keys and defaults.
        modifierAddOnsOptionList(selectedDish).forEach {
            val key: String = it.id
            shopCartModel1.selectExtraNeedingMap[key] = mutableStateListOf()
            // 判断所有选项是否是必选的
            if (it.choose_limit.min_choose == 1){
                run loop@{
                    it.values?.forEachIndexed { index, i ->
                        if (i.stock_status == "in_stock") {
                            (shopCartModel1.selectExtraNeedingMap[key] as SnapshotStateList<Pair<Int, Int>>?)?.add(Pair(index, 1))
                            return@loop
                        }
                    }
                }
            }
        }

        // With seat numbers on, a line matches only when both dish and seat agree, so one dish can
        // sit on several lines, one per seat. With seat numbers off, the dish alone decides.
        val matchedList = cartList.filter { if (isSeatNumberEnabled.value) { (it.dishModel == selectedDish && it.seatNumber == shopCartModel1.seatNumber) } else {it.dishModel == selectedDish} }
        val cardListSize = matchedList.size
        val totalPrice = when {
            // The new line is appended only when no matching line exists, and the total then
            // includes it.
            cardListSize == 0 -> {
                // 加入购物车
                cartList.add(shopCartModel1)
                getTotalPrice(cartList)
            }
            else -> {
                // Bump the matched entry's count only to price the cart as if one more were added,
                // then restore it. The cart itself is left unchanged, and the returned total is a
                // projection, e.g. 2 in cart at 500 gives 1500.
                matchedList[0].saleNum.value += 1
                val totalPrice = getTotalPrice(cartList)
                matchedList[0].saleNum.value -= 1
                totalPrice
            }
        }
        return totalPrice
    }
    @JvmName("getDishListStateFn")
    fun getDishListState(): SnapshotStateList<DishModelEntity> {
        return this.dishListState
    }
    fun getPayButtonEnabled(): MutableState<Boolean> {
        return this.isCancelable
    }
    fun getConfirmEnabled(): MutableState<Boolean> {
        return this.isConfirmEnabled
    }
    fun updateCartItem(
        cartList: MutableList<ShopCartModel>
    ): Long {
        // Stays 0 when no cart item is selected.
        var totalPrice = 0L
        val currentExtraSelected = selectedCartItem
        if(currentExtraSelected != null) {
            // A count of zero or less returns 0 and leaves the cart untouched.
            if(currentExtraSelected.saleNum.value <= 0){
                return 0
            }
            if (shopCartModelEditSnapshot != null) {
                // The copy is given fresh state holders so the edited line shares no count, maps
                // or SKU list with the snapshot. Its seatNumber becomes "".
                shopCartModelEditSnapshot?.let { currentExtra ->
                    val newExtra = currentExtra.copy(
                        saleNum = mutableStateOf(0),
                        selectExtraOptionMap = mutableMapOf(),
                        selectExtraNeedingMap = mutableMapOf(),
                        selectSkuAttributes = mutableStateListOf(),
                        weight = mutableStateOf(""),
                        remark = mutableStateOf("1"),
                        openPrice = mutableStateOf(""),
                        seatNumber = ""
                    )

                    newExtra.saleNum.value = currentExtraSelected.saleNum.value
                    newExtra.selectExtraOptionMap.clear()
                    newExtra.selectExtraOptionMap.putAll(currentExtraSelected.selectExtraOptionMap)
                    newExtra.selectExtraNeedingMap.clear()
                    newExtra.selectExtraNeedingMap.putAll(currentExtraSelected.selectExtraNeedingMap)
                    newExtra.selectSkuAttributes.clear()
                    currentExtraSelected.selectSkuAttributes.forEach { newExtra.selectSkuAttributes.add(it) }
                    newExtra.openPrice = currentExtraSelected.openPrice
                    // Weight and remark are taken as the selected item's own state objects, not
                    // copies.
                    newExtra.weight = currentExtraSelected.weight
                    newExtra.remark = currentExtraSelected.remark
                    // The snapshot's line is swapped out for the rebuilt one, which moves that
                    // line to the end of the cart.
                    cartList.remove(currentExtra)
                    cartList.add(newExtra)


                    totalPrice = getTotalPrice(cartList)
                }
            } else {
                // Without an edit snapshot, the selected item is appended as its own line, even if
                // a matching line already exists.
                cartList.add(currentExtraSelected)
                totalPrice = getTotalPrice(cartList)
            }
        }
        return totalPrice
    }
    // 设置商品列表
    private fun getDishList(dishList: List<DishModelEntity>) {
        viewModelScope.launch {
            // payingState is false while the list is swapped and set true once the dish list is
            // rebuilt.
            payingState.value = false
            // An empty list clears the full list and the shown list too, instead of filtering.
            if (dishList.isEmpty()) {
                dishes.clear()
                allDishes.clear()
                dishListState.clear()
            } else {
                dishes.clear()
                dishes.addAll(dishList)
                this@OrderBaseViewModel.filterDishes()
            }
            payingState.value = true
            stateStore.isRefreshing = false
            setPageLoading(false)
        }
    }
    fun getCancelEnabled(): MutableState<Boolean> {
        return isCancelEnabled
    }
    fun getSplitEnabled(): MutableState<Boolean> {
        return isSplitEnabled
    }
    fun isDishLoading(): Boolean {
        return loadingDishes
    }
    fun getPaymentDialogShown(): MutableState<Boolean> {
         return isPaymentDialogShown
    }
    fun isReadOnly(): Boolean {
        return isPreAuthPending
    }
    fun updateBarTabInfo(
        orderDetailModel: OrderDetailModel?,
    ) {
        viewModelScope.launch {
            // 加载BarTabSetting（异步操作）
            val shopId = ShopUtil.getShopId2(shopRepository)

            // barTabSetting changes only on success. On failure it keeps its previous value.
            val result = barTabRepository.getBarTabSetting(shopId)
            result.onSuccess {
                barTabSetting.value = it
            }

            // Cleared on every call, so a null order or a missing bar_tab_info leaves the list
            // empty.
            preAuthList.clear()
            if (orderDetailModel != null) {
                val barTabInfo = orderDetailModel.bar_tab_info
                if (barTabInfo != null) {
                    // 保存barTabId
                    setPendingPayId(orderDetailModel.bar_tab_id ?: "")
                    errorMessage.value = barTabInfo.customer_name ?: ""
                    barTabInfo.pre_auth_list?.let {
                        preAuthList.addAll(it)
                    }
                }
            }
        }
    }
    @JvmName("getStateStoreFn")
    fun getStateStore(): SwipeRefreshState {
        return stateStore
    }
    @JvmName("getDishLoadingFn")
    fun getDishLoading(): MutableState<Boolean> {
        return isDishListLoading
    }
    // 重置处理结果
    fun resetProcessing() {
        // cancelPending is only reset while holding stateLock.
        synchronized(stateLock) {
            cancelPending = false
        }
    }

    // ---- from OrderBaseViewModel.3.kt ----
    var barTabIdFallback: String? = null
    var job: Job? = null
    val loading = mutableStateOf(false)
    val cartVisible = mutableStateOf(false)
    var dialogState = mutableStateOf(CalculatorInputModel())
    var cartDialogState = mutableStateOf(CalculatorInputModel())
    val showCustomerPage = mutableStateOf(false)
    var paxEcrPayingModel: PaxEcrPayingModel? = null
    var currentPaxTransactionId = mutableStateOf<Long?>(null)
    val barTabBaseCents by mutableStateOf(0L)
    val cardPreAuthHeld = mutableStateOf(false)
    fun updateDishDisplaySetting(enableScale: Boolean) {
        viewModelScope.launch {
            // The local preference is saved before the remote update, so it persists even if that
            // call fails.
            AppCache.saveString(
                Utils.getApp(),
                "preference_key_dishes_filter_status",
                GsonUtils.toJson(getDishSetting())
            )
            TertiaryEventHolder.eventFlow.emitWithDebugLog(EventModel("event_drarador_enable", enableScale))
            // Missing settings fall back to an empty list, false, empty strings and "big".
            val result = dishRepository.updateDishDisplaySetting(
                ShopUtil.getShopId2(shopRepository),
                getDishSetting()?.display_option?.toList() ?: emptyList(),
                getDishSetting()?.is_show_price ?: false,
                getDishSetting()?.sale_status ?: "",
                getDishSetting()?.sort ?: "",
                getDishSetting()?.button_size ?: "big"
            )
            // The setting is fetched again whatever the update result, and dish data is reloaded
            // only on success.
            setDishSetting(
                DataCacheUtil.fetchDishDisplaySetting(
                    dishRepository,
                    ShopUtil.getShopId2(shopRepository),
                    false
                )
            )
            if (result.isSuccess) forceUpdateDishDataFromNet()
        }
    }
    val cartDialogVisible = mutableStateOf(false)
    /**
     * Returns the cart calculator state, not dialogState.
     */
    @JvmName("getCalculatorStateFn")
    fun getCalculatorState(): MutableState<CalculatorInputModel> {
        return cartDialogState
    }
    /**
     * Returns the cart dialog flag, not dialogVisible.
     */
    @JvmName("getDialogVisibleFn")
    fun getDialogVisible(): MutableState<Boolean> {
        return cartDialogVisible
    }
    fun handleOrderError(e: Throwable, items: List<FailedDishesItems>?) {
        when (e) {
            is OrderDishesInvalidException -> {
                cartVisible.value = true
                // Failed dishes are replaced only when the new list is non-empty; otherwise the
                // earlier list stays on screen.
                if (items.isNullOrEmpty()) {
                } else {
                    failedDishes.clear()
                    failedDishes.addAll(items)
                }
                forceUpdateDishDataFromNet()
            }

            is OrderDishesOutOfStockException -> {
                cartVisible.value = true
                if (items.isNullOrEmpty()) {
                } else {
                    failedDishes.clear()
                    failedDishes.addAll(items)
                }
                forceUpdateDishDataFromNet()
            }

            is PayingBillAddDishException -> {
                ToastHelper.showInfoText("The order is being paid. Please complete the payment first")
            }

            else -> {
                ToastHelper.showInfoRes(R.string.common_fail)
            }
        }
    }
    /**
     * 更新菜品库存等信息
     */
    fun updateDishSetting(
        dishUpdateStockModel: DishUpdateStockModel
    ) {
        viewModelScope.launch {
            setRefreshing(true)
            // shop_id is always overwritten with the current shop before sending.
            dishUpdateStockModel.shop_id =
                ShopUtil.getShopId2(shopRepository)
            val updateResult = dishRepository.updateDishSetting(dishUpdateStockModel)
            if (updateResult.isSuccess) {
                ToastHelper.showSuccess()
                forceUpdateDishDataFromNet()
            }
            updateResult.exceptionOrNull()?.let { error ->
                if (error is OutOfStockErrorException) {
                    ToastHelper.showInfoText(StringUtils.getString(R.string.out_of_stock))
                } else {
                    ToastHelper.showErrorRes()
                }
                // Refreshing is cleared here only on failure; the success path leaves it set while
                // forceUpdateDishDataFromNet runs.
                setRefreshing(false)
            }
        }
    }
    /**
     * 添加礼品卡到购物车
     */
    fun addGiftCardDish(
        viewModel: OrderBaseViewModel,
        giftCardInfoModel: GiftCardInfoModel
    ) {
        val dishId = giftCardInfoModel.card_number
        // The count is keyed by the card number and capped at 99, but it is only stored when this
        // card is not already in the cart, so one card appears in the cart at most once.
        val newQty = ((dishQuantities[dishId] ?: 0) + 1).coerceAtMost(99)

        val shopCartModel = ShopCartModel(
            itemQuantity = mutableStateOf(1),
            dishModel = giftCardInfoModel.toDishModelEntity(),
            stateDishExtraPropertyList = mutableStateListOf(0),
            giftCardInfoModel = mutableStateOf(giftCardInfoModel)
        )
        val findModels = ArrayList<ShopCartModel>()
        for (it in this.cartItems) {
            if (it.dishModel.id == dishId) {
                findModels.add(it)
            }
        }
        // A card already in the cart is left unchanged, yet the total and seat carts below are
        // still rebuilt.
        if (findModels.isEmpty()) {
            dishQuantities[dishId] = newQty
            cartItems.add(shopCartModel)
            launchRefresh()
        }
        amountCents.value = getTotalPriceForMode()
        rebuildSeatCarts()

        // Only an OrderDetailViewModel is switched to "ordering" and refreshed; other subclasses
        // skip both steps.
        val childViewModel = viewModel as? OrderDetailViewModel
        childViewModel?.tableCode?.value = "ordering"
        childViewModel?.launchRefresh()

    }
    fun applyCalculatorValue(inputPrice: Long) {
        val outputModel = getCalculatorState().value.calculatorOutputModel.value
        // Forces whole-number formatting with no decimal places before the text is built, so the
        // branch below depends on what formatShowText returns.
        outputModel.integer = true
        outputModel.decimalPlaces = 0
        outputModel.solid = false
        outputModel.formatShowText(inputPrice)
        // showText is cast to String here, which throws if it holds any other type.
        if ((outputModel.showText.value as String).contains(MoneyFormatter.decimalSeparator)) {
            val valueDouble = NumberParser.parseNumber(
                outputModel.showText.value as String,
                decimalPlaces = MoneyFormatter.weightPlaces
            ).realValue
            outputModel.calculatorValue.value = valueDouble.toString()
            // With leading zeros, decimalPosition drops by i + 1. For example, integer part "05"
            // gives i = 1 and a shift of 2, while an all-zero integer part gives i = -1 and no
            // shift.
            if ((outputModel.showText.value as String).startsWith("0")) {
                // 整数部分首个非 0 字符的位置，全为 0 时为 -1
                val i = (outputModel.showText.value as String).substringBefore(
                    MoneyFormatter.decimalSeparator
                ).indexOfFirst { it != '0' }
                outputModel.decimalPosition.value =
                    outputModel.decimalPosition.value - (i + 1)
            }
            // Records the gap between the requested price and what the calculator computes from
            // its formatted state.
            outputModel.diffMoney =
                inputPrice - CalculatorController.helpers.calculateAmount(outputModel)
        } else {
            outputModel.calculatorValue.value = inputPrice.toString()
        }
    }
    /**
     * 礼品卡需要的方法
     */
    fun handleGiftCardResult(giftCardResultModel: GiftCardResultModel?) {
        viewModelScope.launch {
            // A null result is passed straight to the updater.
            GiftCardResultUpdater(giftCardResultModel, this@OrderBaseViewModel).update()
        }
    }

    // ---- from OrderBaseViewModel.4.kt ----
    var coroutineScope: SwipeRefreshState = SwipeRefreshState(false)
    /**
     * 商品点击,加入购物车或弹出输入
     * */
    fun addToCart(
        selectedDish: DishModelEntity,
        selectAttributeIndex: Int,
        isSaveToShopCart: Boolean,
        netWeight: String? = null,
    ): ShopCartModel {
        // Weigh mode starts as "0" when the electronic scale reports connected, otherwise "1".
        var shopCartModel = ShopCartModel(
            saleNum = mutableStateOf(1),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(selectAttributeIndex),
            seatNumber = if (isSeatNumberEnabled.value) seatNumber.value.toString() else null,
            mIsWeighMode = mutableStateOf(if (ElectronicScaleState.connectedState().value) "0" else "1")
        )
        // init group 
        for (modifierData in modifierAddOnsOptionList(shopCartModel.dishModel)) {
            shopCartModel.selectExtraOptionMap[modifierData.id] = mutableStateListOf()
            // Only groups with min_choose of exactly 1 get a default pick: the first in-stock
            // value, with quantity 1. If no value is in stock, the group keeps an empty list, so
            // every group id still has an entry.
            if (modifierData.choose_limit?.min_choose == 1) {
                // 只默认选中第一个有库存的选项
                run selectFirst@{
                    modifierData.values?.forEachIndexed  { index, value ->
                        if (value.stock_status == "in_stock"){
                            shopCartModel.selectExtraOptionMap[modifierData.id]?.add(Pair(index, 1))
                            // This leaves only the run block for this group; the outer loop goes
                            // on to the next modifier group.
                            return@selectFirst
                        }
                    }
                }
            }
        }

        for (modifierData in modifierAddOnsNeedingList(shopCartModel.dishModel)) {
            shopCartModel.selectExtraNeedingMap[modifierData.id] = mutableStateListOf()
            if (modifierData.choose_limit?.min_choose == 1) {
                run selectFirst@{
                    modifierData.values?.forEachIndexed  { index, value ->
                        if (value.stock_status == "in_stock") {
                            shopCartModel.selectExtraNeedingMap[modifierData.id]?.add(Pair(index, 1))
                            return@selectFirst
                        }
                    }
                }
            }
        }
        if (netWeight != null) {
            shopCartModel.weight.value =
                MoneyFormatter.formatDouble(netWeight.toDoubleOrNull() ?: 0.0, MoneyFormatter.weightPlaces)
        }
        // With bar tab on, an existing line matches only when both the dish and the seat match.
        // Otherwise the dish alone decides, so the same dish on two seats stays as two lines.
        val tempItems = if (isSaveToShopCart) {
            cartItems.filter {
                if (isSeatNumberEnabled.value) {
                    // 需要根据座位号显示
                    (it.dishModel == shopCartModel.dishModel && it.seatNumber == shopCartModel.seatNumber)
                } else {
                    // 不需要根据座位号显示
                    it.dishModel == shopCartModel.dishModel
                }
            }
        } else {
            ArrayList<ShopCartModel>()
        }

        if (isSaveToShopCart) {
            // This is a per-dish count across all of that dish's lines, capped at 99. At 99 it
            // stays 99.
            val newAmount = (dishQuantities[shopCartModel.dishModel.id] ?: 0) + 1
            // Weight dishes never merge. Each tap adds a new line, while the per-dish count still
            // goes up by one.
            if (tempItems.isNotEmpty() && shopCartModel.dishModel.is_weight_dishes != true) {
                tempItems[0].saleNum.value += 1
                // A merged line's quantity is clamped to 99, matching the per-dish cap.
                if (tempItems[0].saleNum.value > 99){
                    tempItems[0].saleNum.value = 99
                }
                dishQuantities[shopCartModel.dishModel.id] = newAmount.coerceAtMost(99)
            } else {
                dishQuantities[shopCartModel.dishModel.id] = newAmount.coerceAtMost(99)
                cartItems.add(shopCartModel)
                // A refresh is launched only when a new line is added, not when a quantity is
                // merged.
                launchRefresh()
            }
            // The total is recomputed after either branch, so it always reflects the merge or the
            // new line.
            amountCents.value = getTotalPriceForMode()
        } else {
            // When the item is not saved, it becomes the pending item and its values are fed into
            // the calculator inputs instead.
            setPendingItem(shopCartModel)
            if (shopCartModel.dishModel.is_open_price == true) {
                // The price comes from the selected SKU index, or index 0 when none is set. It is
                // 0 when there is no SKU list or no price.
                applyPriceInput(
                    shopCartModel.dishModel.sku_list?.getOrNull(
                        shopCartModel.selectSkuAttributes.getOrElse(0) { 0 }
                    )?.getSalePrice() ?: 0
                )
            }
            if (shopCartModel.dishModel.is_weight_dishes == true) {
                // The weight string is scaled by weightFactor and truncated toward zero by toLong.
                // If it cannot be parsed, the failure is logged and no weight input is applied.
                shopCartModel.weight.value.toDoubleOrNull()?.let {
                    applyWeightInput((it * MoneyFormatter.weightFactor()).toLong())
                }  ?: run {
                    LogUtils.writeLog(
                        "Exception", mapOf(
                            "func" to "showDishDialog",
                            "msg" to "shopCartModel.weight.value.toDoubleOrNull() is null",
                            "weight" to shopCartModel.weight.value,
                            "stackTrace" to LogUtils.buildCallStack()
                        ),
                        flush = true
                    )
                }
            }
            // saleNum was created as 1, so this passes 1 × moneyFactor.
            applyCalculatorValue(shopCartModel.saleNum.value.toLong() * MoneyFormatter.moneyFactor())
            saleNumText.value = shopCartModel.saleNum.value.toString()
        }
        // Seat carts are rebuilt on both paths.
        rebuildSeatCarts()
        return shopCartModel
    }
    @JvmName("getDishSettingFn")
    fun getDishSetting() = dishSetting
    /***
     *
     * 银行卡支付 START
     *
     */

    fun getStatusText() = deJaVooStatus
    /**
     * True when the given epoch is not the current pay epoch.
     */
    fun isEpochOpen(payEpoch: Int): Boolean = !isCurrentPayEpoch(payEpoch)
    /**
     * 银行卡支付 END
     */


    /**
     * 更新礼品卡设置
     * */
    fun updateGiftCardSetting() {
        // The setting is cleared first. It stays null if the company setting cannot be fetched.
        setGiftCardSetting(null)
        viewModelScope.launch {
            val companySetting = ShopUtil.getCompanySetting(shopRepository)
            if (companySetting != null) {
                setGiftCardSetting(companySetting.gift_card_setting)
            }
        }
    }
    /**
     * 初始化商品列表
     * */
    fun getDishesInfoList(dishRequestSourceType: DishRequestSourceType, isRefresh: Boolean) {
        viewModelScope.launch {
            payingState.value = false
            var tempDishSetting = getDishSetting()
            // The cached filter setting is read only while none is held. If the cache is empty or
            // fails to parse, null is stored, so the next load reads the cache again.
            if (tempDishSetting == null) {
                val string = AppCache.getString(
                    Utils.getApp(), "preference_key_dishes_filter_status", ""
                )
                if (!StringUtils.isEmpty(string)) {
                    try {
                        tempDishSetting =
                            GsonUtils.fromJson(string, DishSettingModel::class.java)
                    } catch (e: Exception) {
                        // 解析失败则保持为空
                    }
                }
                setDishSetting(tempDishSetting)
            }
            val (categories, dishes) = dishRepository.getDishInfoList(
                ShopUtil.getShopId2(shopRepository), getDishSetting()?.sort == "sales", dishRequestSourceType, isRefresh
            )
            setDishCategories(categories)
            setDishList(dishes)
        }
        // This runs outside the coroutine, so it starts before the dish list has loaded.
        loadShopVersion()
    }
    fun getPaymentTips(): MutableState<PaymentSuccessDialogTipsModel?> {
        return paymentSuccessDialog
    }

    // ---- from OrderBaseViewModel.5.kt ----
    var launchJob: Job? = null
    val categoryList: SnapshotStateList<NewDishCategoryEntity> = mutableStateListOf()
    val categoryState: MutableState<Any?> = mutableStateOf(null)
    var loadingState: MutableState<Boolean> = mutableStateOf(false)
    val searchKeyword: MutableState<String> = mutableStateOf("")
    var dishList: List<DishModelEntity> = emptyList()
    var allDishList: List<DishModelEntity> = emptyList()
    val extraNeedingValueMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    val extraIndexMap: MutableMap<Int, String> = mutableMapOf()
    var tempExtraList: SnapshotStateList<ExtraModel> = mutableStateListOf()
    val tempExtraNeedingValueMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    val tempExtraIndexMap: MutableMap<Int, String> = mutableMapOf()
    var extraOptionsMap: MutableMap<String, SnapshotStateList<ExtraOptions>> = mutableMapOf()
    var noteText: MutableState<String> = mutableStateOf("")
    val dishCountMap: SnapshotStateMap<String, Int> = mutableStateMapOf()
    val tableButtonStateV: MutableState<Boolean> = mutableStateOf(false)
    val submitDisabled: MutableState<Boolean> = mutableStateOf(false)
    val tableFunctionV: MutableState<Boolean> = mutableStateOf(false)
    val isTableQrCodeEnabled = mutableStateOf(false)
    val pageState: MutableState<Any?> = mutableStateOf(null)
    val sheetState: MutableState<Any?> = mutableStateOf(null)
    lateinit var primaryViewState: MutableState<ViewState>
    lateinit var secondaryViewState: MutableState<ViewState>
    lateinit var tertiaryViewState: MutableState<ViewState>
    val overlayState: MutableState<Any?> = mutableStateOf(null)
    var payStatus: PayStatus = PayStatus.IDLE
    /** 支付状态 */
    enum class PayStatus {
        IDLE,
        PAYING,
        CANCELLING
    }
    /**
     * 查询线下支付结果
     *
     * 轮询查询，直到终结状态（成功/失败/超时）。
     */
    fun queryOfflinePayResult(
        paymentId: String,
        payEpoch: Int,
        onSuccess: (() -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ) {
        resetProcessing()
        // Cancel any earlier poll first so only one loop ever drives the callbacks for this view
        // model.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Keep this coroutine's own job so results that arrive after loadJob has been
            // reassigned or cleared are ignored.
            val current = coroutineContext.job
            val startTime = System.currentTimeMillis()
            // 超时 120 秒，轮询间隔 1 秒
            val timeoutSeconds = 120
            val intervalSeconds = 1

            while (isActive) {
                // Check the epoch before each request so a payment replaced by a newer one stops
                // polling without calling back.
                if (isPayEpochExpired(payEpoch)) break
                val checkoutResult = checkoutRepository.queryOfflinePayResult(paymentId, ShopUtil.getShopId2(shopRepository))
                if (checkoutResult.isSuccess) {
                    val result = checkoutResult.getOrThrow()
                    // 仅处理当前轮询任务的结果
                    if (loadJob == current) {
                        // Check again after the request, because the epoch can change while the
                        // query is suspended.
                        if (isPayEpochExpired(payEpoch)) break

                        when (OfflinePayResultStatusEnum.fromString(result.status ?: "")) {
                            OfflinePayResultStatusEnum.PAID_FINISH -> {
                                // Clear loadJob before calling back, so later iterations and other
                                // callers see no active poll.
                                loadJob = null
                                onSuccess?.invoke()
                                break
                            }
                            OfflinePayResultStatusEnum.WAIT_PAY -> {
                                val elapsed = System.currentTimeMillis() - startTime
                                // Elapsed time counts from launch and includes every request, so
                                // 120 000 ms can be reached in fewer than 120 polls.
                                if (elapsed >= timeoutSeconds * 1000) {
                                    // The cancel result is not checked; the timeout error is
                                    // reported either way.
                                    checkoutRepository.cancelOfflinePay(paymentId, ShopUtil.getShopId2(shopRepository), "timeout")
                                    loadJob = null
                                    onError?.invoke(CommonException("timeout"))
                                    break
                                }
                            }
                            else -> {
                                // When handleOfflinePayFailure returns true the loop ends without
                                // clearing loadJob or calling onError.
                                if (handleOfflinePayFailure(result.failedReason)) break
                                loadJob = null
                                onError?.invoke(CommonException("preauth failed"))
                                break
                            }
                        }
                    }
                }
                // Only a failed query has an exception; one from a stale job or expired epoch is
                // dropped and polling continues while active.
                val exception = checkoutResult.exceptionOrNull()
                if (exception != null && loadJob == current && !isPayEpochExpired(payEpoch)) {
                    loadJob = null
                    onError?.invoke(exception)
                    break
                }
                // delay is cancellable, so cancelling loadJob ends the loop here at the latest.
                delay(intervalSeconds * 1000L)
            }
        }
    }
    /**
     * 更新权限和设置信息
     *
     * 检查添加顾客权限、店铺功能设置、桌台二维码设置。
     */
    open fun updatePermission() {
        viewModelScope.launch {
            // The flag is true when the permission is missing.
            tableButtonStateV.value = !UserPermissionUtil.checkPermission("add_customer_in_sale")
            val shopSetting = ShopUtil.getShopFullSetting(shopRepository)
            // With no shop setting both flags keep their previous values.
            shopSetting?.let { setting ->
                tableFunctionV.value = setting.feature_setting?.order_extra_option_modifier == true
                setGiftCardSetting(setting.feature_setting?.table_setting?.table_qr_code == true)
            }
        }
    }
    fun barTabPreAuthOperate(
        context: Context,
        model: PaxEcrPayingModel,
        result: PaxSiPayResponseModel
    ) {
        viewModelScope.launch {
            setInputText(context.getString(R.string.common_loading))
            // Without a pending count, restore the input and re-enable submit, then stop before
            // any network call.
            val pendingCount = getPendingCount() ?: run {
                clearSearchKeyword()
                submitDisabled.value = false
                return@launch
            }

            // Built once so the synchronous and async retry paths share the same success and
            // failure handling.
            val handleSuccess: () -> Unit = { PreAuthSuccessHandler(this@OrderBaseViewModel, model, context)() }
            val handleFailure: (Throwable) -> Unit = { error -> PreAuthFailureHandler(this@OrderBaseViewModel, model, context)(error) }

            val operateResult = barTabRepository.barTabPreAuthOperate(
                shopId = ShopUtil.getShopId2(shopRepository),
                barTabId = model.barTabId,
                globalUid = result.globalUid,
                hostReferenceNumber = result.hostReferenceNumber,
                preAuthorizeAction = "auth",
                requestTransactionAmount = model.requestTransactionAmount,
                cardPan = result.cardNo,
                cardType = result.cardType,
                paymentTerminalId = result.deviceSn,
                paymentTerminalName = model.deviceName,
                paymentTerminalPlatformType = result.edcType,
                authCode = result.authCode,
                cardEntryMethod = result.entryMethod,
                transactionTime = System.currentTimeMillis()
            )

            operateResult.fold(
                onSuccess = { response ->
                    if ((response?.isOperateAsync).orFalse()) {
                        // A missing record id is passed on as an empty string.
                        val paymentRecordId = response?.paymentRecordId ?: ""
                        val payInfo = OfflinePayInfo(paymentRecordId, "payments_hub", "pax_si")
                        // Only start the async retry when checkPayInfo returns false; otherwise
                        // nothing is retried here.
                        if (!checkPayInfo(pendingCount, payInfo)) {
                            setCancelCallback(payInfo)
                            executeWithRetry(paymentRecordId, pendingCount, handleSuccess, handleFailure)
                        }
                    } else if (isPayEpochValid(pendingCount)) {
                        clearRecords()
                        handleSuccess()
                    }
                },
                onFailure = { error ->
                    if (isPayEpochValid(pendingCount)) {
                        clearRecords()
                        handleFailure(error)
                    }
                }
            )
            // Runs once the fold branch returns, whichever branch was taken.
            clearSearchKeyword()
        }
    }

    // ---- from OrderBaseViewModel.6.kt ----
    lateinit var currentShopCart: ShopCartModel
    var refreshJob: Job? = null
    var showDishList: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var searchText: MutableState<String> = mutableStateOf<String>("")
    var seatCount: MutableState<Int> = mutableStateOf<Int>(0)
    var selectedNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    var guestCount: MutableState<Int?> = itemCount // the order's one guest count (getTabCount): its seats
    var showPayDialog: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var showCancelDialog: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var showTipDialog: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var tipText: MutableState<String> = mutableStateOf<String>("")
    var tipAmountCents: MutableState<Long> = mutableStateOf<Long>(0L)
    lateinit var tipSetting: MutableState<BarTabSettingModel>
    var isPreAuthLoading: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var preAuthMessage: MutableState<String> = mutableStateOf<String>("")
    var isDeJaVooConnectedState: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var showPreAuthDialog: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var payResultState: MutableState<Any?> = mutableStateOf<Any?>(null)
    var cancelResultState: MutableState<Any?> = mutableStateOf<Any?>(null)
    fun removeInvalidSeatCarts() {
        // Walks backwards because removeFromCart removes from cartItems. Walking forwards would
        // skip the item after each removal.
        for (i in cartItems.size - 1 downTo 0) {
            val cart = cartItems[i]
            val seat = cartItems[i].seatNumber ?: ""
            if (seat.isNotEmpty()) {
                // Throws NumberFormatException if a seat number is not numeric. A null guest count
                // counts as 1, so with 2 guests a cart on seat "3" is dropped.
                val seatCount = Integer.parseInt(seat)
                if (seatCount > (guestCount.value ?: 1)) {
                    removeFromCart(cart)
                    if (getGroupedCarts().containsKey(seat)) {
                        getGroupedCarts().remove(seat)
                    }
                }
            }
        }
    }
    /**
     * Refuses a second cancel, and refuses to cancel while a payment started by startPayment is in
     * flight, since that sets cancelPending together with PAYING.
     */
    fun tryStartCancel(): Boolean {
        synchronized(stateLock) {
            if (payState == PayState.CANCELLING) return false
            if (payState == PayState.PAYING && cancelPending) return false
            payState = PayState.CANCELLING
            return true
        }
    }
    @JvmName("getCustomerSessionFn")
    fun getCustomerSession(): ExpiredTipState {
        return customerSession
    }
    @JvmName("getCashierNameFn")
    fun getCashierName(): MutableState<String> = cashierName
    // Synchronized method for checking and updating payment state
    fun startPayment(): Int? {
        // Changes payState and cancelPending under stateLock, so tryStartCancel never sees one
        // updated without the other.
        synchronized(stateLock) {
            // In case of cancel command, it will reject
            if (payState == PayState.CANCELLING) return null
            payState = PayState.PAYING
            cancelPending = true
        }
        // The returned id is the counter's current value. cancelPaymentJob increments it, so an id
        // captured before a cancel no longer matches the counter afterwards.
        return requestCounter.get()
    }
    fun getNeedingExtras(): SnapshotStateList<ExtraModel> {
        return extraModels
    }
    fun getAutoPayState(): MutableState<Boolean> {
        return isAutoPay
    }
    open fun launchRefresh() {
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            saveOrder()
        }
    }
    open fun saveOrder() {
        orderSaver.setCartItems(cartItems)
        orderSaver.setOrderStatus(errorMessage.value)
    }
    fun getSelectedOptionExtras(): SnapshotStateList<ExtraModel> {
        return extraList
    }
    fun getIsSettingOpen(): MutableState<Boolean> {
        return isPayEnabled
    }
    /** 按座位重新分组，如果不是座位就清空
     *  如果是座位号大于数量，取消显示，选中第一个座位
     */
    fun rebuildSeatCarts() {
        // Seat groups exist only in bar-tab mode and while not processing. Otherwise every group
        // is dropped.
        if (isSeatNumberEnabled.value && isProcessing.not()) {
            // Each seat gets a new empty list (a change of the map, which the cart panel redraws);
            // the keys are kept, so seats with no items stay as groups. Items with no seat are
            // grouped under "".
            getGroupedCarts().keys.toList().forEach { getGroupedCarts()[it] = mutableListOf() }
            cartItems.forEach { item ->
                val seat = item.seatNumber ?: ""
                if (getGroupedCarts().containsKey(seat)) {
                    // 存在分组
                    getGroupedCarts()[seat]?.add(item)
                } else {
                    // 不存在分组，新建
                    getGroupedCarts()[seat] = mutableListOf(item)
                }
            }
            //重新生成空座位的空集合
            for (i in 1..(guestCount.value ?: 1)) {
                if (getGroupedCarts().containsKey("$i").not()) {
                    getGroupedCarts()["$i"] = mutableListOf()
                }
            }
            //检查可见座位是否被减少
            if ((seatNumber.value ?: 1) > (guestCount.value ?: 1)) {
                // If 4 guests drop to 2 while seat 4 is selected, the selection falls back to seat
                // 1.
                seatNumber.value = 1
            }
        } else {
            getGroupedCarts().clear()
        }
    }
    fun cancelPaymentJob() {
        // The counter is bumped before the job is cancelled, so any result checked against an
        // older id from startPayment is already stale.
        requestCounter.incrementAndGet()
        loadJob?.cancel()
        loadJob = null
    }
    @JvmName("getSeatCountFn")
    fun getSeatCount(): MutableState<Int> {
        return seatCount
    }
    fun getSelectedSeat(): MutableState<String> {
        return saleNumText
    }
    fun updateAttributeText() {
        getSelectedCartItem()?.let { cartModel ->
            val dishModel = cartModel.dishModel
            val attributes = StringBuilder()

            if (!dishModel.sku_list.isNullOrEmpty() && dishModel.spec_type != "single") {
                // Only the first selected SKU attribute is used, as an index into sku_list.
                val skuIndex = cartModel.selectSkuAttributes.getOrNull(0)?.toInt()
                if (skuIndex != null) {
                    val specName = dishModel.sku_list!!.getOrNull(skuIndex)?.spec?.name
                    attributes.append(specName).append(",")
                }
            }



            // The dish's own add-ons are listed first. Global entries with the same id are then
            // skipped so no value is named twice.
            val optionAddOns = cartModel.dishModel.modifierAddOnsOptionList()
            optionAddOns.forEach { addOn ->
                if (cartModel.selectExtraOptionMap.containsKey(addOn.id)) {
                    cartModel.selectExtraOptionMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }
            }

            val options =
                extraList.filter { option -> optionAddOns.none { it.id == option.id } }
            options.forEach { addOn ->
                if (cartModel.selectExtraOptionMap.containsKey(addOn.id)) {
                    cartModel.selectExtraOptionMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }

            }

            val needingAddOns = cartModel.dishModel.modifierAddOnsNeedingList()
            needingAddOns.forEach { addOn ->
                if (cartModel.selectExtraNeedingMap.containsKey(addOn.id)) {
                    cartModel.selectExtraNeedingMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }
            }

            val needings =
                extraModels.filter { option -> needingAddOns.none { it.id == option.id } }
            needings.forEach { addOn ->
                if (cartModel.selectExtraNeedingMap.containsKey(addOn.id)) {
                    cartModel.selectExtraNeedingMap[addOn.id]!!.forEach { item ->
                        val value = addOn.values!![item.first]
                        attributes.append(value.name).append(",")
                    }
                }
            }


            // Drops the trailing comma, e.g. "Large,No ice," becomes "Large,No ice".
            attributeText.value = if (attributes.isBlank()) "" else attributes.deleteCharAt(
                attributes.lastIndex
            ).toString()
        }
    }
    fun updateDisplayPrice(openPrice: MutableState<String>) {
        if (openPrice.value.isEmpty()) {
            displayPrice.value = ""
            return
        }
        // The text is read as cents. Non-numeric input formats as 0, and empty input clears the
        // display.
        val cents = openPrice.value.toLongOrNull() ?: 0L
        displayPrice.value = MoneyFormatter.formatNumber(cents)
    }
    /**
     * Get extra related information
     */
    fun loadExtraOptions(refresh: Boolean) {
        viewModelScope.launch {
            // The loading state is shown only on a first load, so a refresh over existing data
            // does not flash it.
            if (getSelectedOptionExtras().isEmpty() && getNeedingExtras().isEmpty()) {
                getLoadState().value = LoadState.Loading
            }
            val result1 = withContext(Dispatchers.IO) {
                // Each fetch is wrapped on its own, so a failed options fetch does not stop the
                // needing fetch.
                runCatching {
                    ExtraOptionResultFetcher(this@OrderBaseViewModel, refresh).fetch().getOrThrow()
                }
            }
            val result2 = withContext(Dispatchers.IO) {
                runCatching {
                    ExtraNeedingResultFetcher(this@OrderBaseViewModel, refresh).fetch().getOrThrow()
                }
            }
            // Clearing waits until both fetches finish, so old data stays visible meanwhile. A
            // failed fetch leaves its list empty.
            getSelectedOptionExtras().clear()
            getOptionNameMap().clear()
            getExtraOptionMap().clear()

            getNeedingExtras().clear()
            getExtraNameMap().clear()
            getExtraNeedingMap().clear()

            if (result1.isSuccess) {
                result1.getOrNull()?.forEachIndexed { index, item ->
                    getSelectedOptionExtras().add(item)

                    // The key is the item index plus the value count of all earlier items. If item
                    // 0 has 3 values, item 1 is keyed 1 + 3 = 4.
                    val hasSize = getExtraOptionMap().values.fold(0) { acc, i -> acc + i.size }
                    getOptionNameMap()[index + hasSize] = item.id
                    getExtraOptionMap()[item.id] = item.values ?: emptyList()
                    if (getDiscountCode().value.isEmpty()) getDiscountCode().value = item.id
                }
            }
            if (result2.isSuccess) {
                result2.getOrNull()?.forEachIndexed { index, item ->
                    getNeedingExtras().add(item)
                    val hasSize = getExtraNeedingMap().values.fold(0) { acc, i -> acc + i.size }
                    getExtraNameMap()[index + hasSize] = item.id
                    getExtraNeedingMap()[item.id] = item.values ?: emptyList()
                    if (getTipAmount().value.isEmpty()) getTipAmount().value = item.id
                }
            }
            // Marked completed even when both fetches failed.
            getLoadState().value = LoadState.Completed
        }
    }
    @JvmName("getSelectedCartItemFn")
    fun getSelectedCartItem(): ShopCartModel? {
        return selectedCartItem
    }
    open fun removeFromCart(shopCartModel: ShopCartModel) {
        if (shopCartModel.saleNum.value != 0) {
            // With no recorded quantity, the count starts from saleNum: saleNum 2 gives 0, and a
            // recorded 5 gives 3. A zero saleNum still subtracts 1.
            dishQuantities[shopCartModel.dishModel.id] =
                (dishQuantities[shopCartModel.dishModel.id] ?: shopCartModel.saleNum.value) - shopCartModel.saleNum.value
        } else {
            dishQuantities[shopCartModel.dishModel.id] =
                (dishQuantities[shopCartModel.dishModel.id] ?: shopCartModel.saleNum.value) - 1
        }
        cartItems.remove(shopCartModel)
        // Seat groups are rebuilt and the order saved after every single removal.
        rebuildSeatCarts()
        launchRefresh()
    }

    // ---- from OrderBaseViewModel.7.kt ----
    var uiState: MutableState<*> = mutableStateOf<Any?>(null)
    var visibleState: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var textState: MutableState<String> = mutableStateOf<String>("")
    var enabledState: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var selectedState: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var checkedState: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    var inputState: MutableState<*> = mutableStateOf<Any?>(null)
    var resultState: MutableState<*> = mutableStateOf<Any?>(null)
    var statusState: MutableState<*> = mutableStateOf<Any?>(null)
    fun cancelBarTabEmptyOrder(activity: Activity?) {
        viewModelScope.launch {
            // The guard returns before the loading dialog opens, so this path leaves no dialog to
            // dismiss.
            if (currentBarTabId().isNullOrBlank()) {
                ToastHelper.showToast(R.string.bar_tab_bar_tab_id_empty)
                return@launch
            }
            showLoadingDialog(StringUtils.getString(R.string.common_loading))
            barTabRepository.cancelEmptyOrder(
                ShopUtil.getShopId2(shopRepository),
                currentBarTabId()!!
            ).onSuccess {
                // Both outcomes dismiss the dialog; on success it closes before the activity
                // finishes.
                dismissLoadingDialog()
                launchRefresh()
                activity?.finish()
            }.onFailure { e ->
                if (e is BarTabAlreadyHasOrderException) {
                    ToastHelper.showToast(R.string.bar_tab_already_has_order)
                } else {
                    ToastHelper.showToast(R.string.common_fail)
                }
                dismissLoadingDialog()
            }
        }
    }
    fun List<ShopCartModel>.calcTotalPrice(
        isCardPrice: Boolean,
    ): Long {
        // An empty list gives 0. Prices add in Long, for example items of 250 and 1000 give 1250.
        return fold(0L) { acc, item ->
            val price = item.getItemPrice(isCardPrice)
            acc + price
        }
    }
    fun renameBarTab(
        barTabId: String,
        barTabName: String,
        onRenameSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            barTabRepository.renameBarTab(
                ShopUtil.getShopId2(shopRepository),
                barTabId,
                barTabName
            ).onSuccess {
                ToastHelper.showLoading()
                onRenameSuccess()
                // The rename is announced on the shared event flow so listeners can reload orders.
                ToastManager.eventFlow.emit(
                    EventModel("main_event_refresh_order")
                )
            }.onFailure { e ->
                when (e) {
                    is BarTabExistException -> {
                        // A name that already exists opens the confirm dialog instead of showing a
                        // toast.
                        confirmDialogVisible.value = true
                    }
                    is CommonApiException -> {
                        // The server's message is shown only when it is non-blank; otherwise the
                        // generic failure text is used.
                        e.msg?.takeIf { it.isNotBlank() }?.let {
                            ToastManager.showError(it)
                        } ?: ToastManager.showError(StringUtils.getString(R.string.common_fail))
                    }
                    else -> {
                        ToastManager.showError(StringUtils.getString(R.string.common_fail))
                    }
                }
            }
        }
    }
    suspend fun cancelOfflinePayByChannel(
        paymentRecordId: String,
        paymentChannel: String,
        paymentSubChannel: String,
        reason: String
    ): Result<Unit> {

        // Only Stripe and Sunbay POS payments are cancelled here; any other channel succeeds at once.
        val need = when {
            paymentChannel == "stripe" &&
                    paymentSubChannel == "pos" -> true

            paymentChannel == "sunbay" &&
                    paymentSubChannel == "pos" -> true

            else -> false
        }

        // Channels other than Stripe or Sunbay POS return success without any network call.
        if (!need) {
            return Result.success(Unit)
        }

        val shopId = ShopUtil.getShopId2(shopRepository)
        // The response value is dropped, so callers see only success or the repository's failure,
        // passed on unchanged.
        return checkoutRepository.cancelOfflinePay(
            paymentRecordId,
            shopId,
            reason
        ).map { }
    }
    /**
     * Wraps a gift card as a one-SKU dish. The card number fills the product card number, the SKU
     * name and the spec, and isGiftCard marks the SKU.
     */
    fun toDishModelEntity(giftCardInfoModel: GiftCardInfoModel): DishModelEntity {
        val card_number = giftCardInfoModel.card_number
        return DishModelEntity(
            product_card_number = card_number,
            name = giftCardInfoModel.getName(),
            sku_list = listOf(
                SkuModel(
                    name = card_number,
                    price_in_cents = giftCardInfoModel.getSalePrice(),
                    spec = SkuSpec(
                        card_number = card_number,
                        isGiftCard = true,
                    ),
                    sku_type = "in_stock",
                )
            ),
            category_type = "single",
            status = "in_stock",
        )
    }
    /**
     * Sums cartItems at card or regular price; an empty cart totals 0.
     */
    /** The cart's total at card price, the price checked against a bar tab's pre-authorisation. */
    fun getTotalPriceForMode(): Long = getCartTotal(true)
    fun getCartTotal(isCardPrice: Boolean): Long {
        return cartItemsOld.calcTotalPrice(isCardPrice)
    }
    fun resetPayState() {
        // Both fields change under stateLock together, so code that also locks stateLock never
        // sees IDLE paired with a leftover cancelPending.
        synchronized(stateLock) {
            payState = PayState.IDLE
            cancelPending = false
        }
    }

    // ---- from OrderBaseViewModel.8.kt ----
    val isBarTabOrderConfirmed: MutableState<Boolean> = mutableStateOf<Boolean>(false)
    /** 标记支付已启动 */
    fun startPaying() {
        synchronized(stateLock) {
            payState = PayState.PAYING
            cancelPending = false
        }
    }
    var calculatorState: MutableState<CalculatorInputModel> = mutableStateOf<CalculatorInputModel>(CalculatorInputModel())
    /** 价格计算器弹窗 */
    var calculatorState2: MutableState<CalculatorInputModel> = mutableStateOf<CalculatorInputModel>(CalculatorInputModel())
    /** Weight calculator state */
    var calculatorState4: MutableState<CalculatorInputModel> = mutableStateOf<CalculatorInputModel>(CalculatorInputModel())
    // ── 购物车预授权检查 (barTab 方法) ────────────────────────────────

    val giftCardSettingState: MutableState<GiftCardSetting?> = mutableStateOf<GiftCardSetting?>(null)
    @JvmName("getGiftCardSettingFn")
    fun getGiftCardSetting(): GiftCardSetting? {
        return giftCardSettingState.value
    }
    @JvmName("setGiftCardSettingFn")
    fun setGiftCardSetting(setting: GiftCardSetting?) {
        giftCardSettingState.value = setting
    }
    fun getBalanceState(): MutableState<Long> {
        return amountCents
    }
    /**
     * 购物车内 bar tab 订单预授权检查
     * 订单总价 超过 预授权金额时, 弹提示 (每个 bar tab 只提醒一次)
     */
    suspend fun checkBarTabOrderPreAuth(totalPriceAfterAddToCart: Long): Boolean {
        // With an order detail that is not a bar tab (or whose tab status is "none"), no check is
        // made; without an order detail, the fallback tab id and status decide instead.
        if (!orderDetail.value.isBarTabOrder() || orderDetail.value?.bar_tab_info?.status == "none") {
            if (orderDetail.value != null) {
                return true
            }
            if (barTabIdFallback.isNullOrBlank() || barTabStatusState.value == "none") {
                return true
            }
        }

        val barTabID: String
        val preAuthAmount: Long
        if (orderDetail.value == null) {
            barTabID = barTabIdFallback ?: ""
            preAuthAmount = barTabAmount.value
        } else {
            barTabID = orderDetail.value?.bar_tab_id ?: ""
            preAuthAmount = orderDetail.value.getBarTabPreAuthAmount()
        }

        // Without an order detail the unpaid total counts as 0, so only the new total is compared
        // with barTabAmount.
        val unpaidAmount = orderDetail.value?.fare?.unpaid_total ?: 0L

        // Equal to the pre-auth amount still passes. Example: unpaid 3000 + new 2500 = 5500
        // against a pre-auth of 5000 goes on to the reminder.
        if (unpaidAmount + totalPriceAfterAddToCart <= preAuthAmount) {
            return true
        }

        // 已提醒过该 bar tab → 直接放行
        if (barTabRepository.hasRemindExcessPreAuthAmountCache(
                ShopUtil.getShopId2(shopRepository),
                barTabID,
            ) == true
        ) {
            return true
        }
        // The reminder is recorded before returning false, so the next call for the same tab
        // passes without another prompt.
        editingState.value = true
        barTabRepository.addRemindExcessPreAuthAmountCache(
            ShopUtil.getShopId2(shopRepository),
            barTabID
        )
        // False tells the caller the total exceeds the pre-auth amount and the prompt should be
        // shown.
        return false
    }
    var onDismissCallback: (() -> Unit)? = null
    /**
     * Runs in viewModelScope, so the payment coroutine is cancelled when the ViewModel is cleared.
     */
    // No caller, and PaymentRequest / processPayment exist nowhere in the app, so this stays out:
    // fun startPayment(request: PaymentRequest) {
    //     viewModelScope.launch {
    //         processPayment(request)
    //     }
    // }
    /**
     * 计算加入购物车后的总价并做预授权检查，同时记录确认后要执行的操作
     */
    suspend fun addDishToCart(
        isSingleSpec: Boolean,
        selectedDish: DishModelEntity?,
        cartList: List<ShopCartModel>,
    ): Boolean {
        // This value goes to the pre-auth check; a single-spec add with no dish checks 0, so only
        // the unpaid total counts.
        val unitPrice = if (isSingleSpec) {
            if (selectedDish != null) {
                addDishToCart(selectedDish, cartList)
            } else {
                0L
            }
        } else {
            updateCartItem(cartList)
        }

        // The callback is stored whatever the pre-auth result, so confirming the prompt can still
        // run the add.
        onDismissCallback = if (isSingleSpec) {
            DishAddAction(selectedDish, this)
        } else {
            { syncCartSelection() }
        }

        return checkBarTabOrderPreAuth(unitPrice)
    }
    /**
     * 把待加入的条目写入购物车。
     * - 有正在编辑的条目 → 用待加入条目的内容覆盖它
     * - 否则 → 添加新条目
     */
    fun syncCartSelection() {
        val pendingState = getSelectedCartItem()
        // A pending item with a quantity of 0 or less is dropped, but the pending slot is still
        // cleared below.
        if (pendingState != null && pendingState.saleNum.value > 0) {
            if (getEditingCartSnapshot() != null) {
                val editing = getEditingCartSnapshot()
                if (editing != null) {
                    // The edited item's old quantity is swapped for the new one. Example: 5 in
                    // map, editing had 2, pending has 3, giving 6.
                    dishQuantities[pendingState.dishModel.id] = (dishQuantities[pendingState.dishModel.id] ?: 0) - editing.saleNum.value + pendingState.saleNum.value

                    editing.saleNum.value = pendingState.saleNum.value
                    editing.selectExtraOptionMap.clear()
                    editing.selectExtraOptionMap.putAll(pendingState.selectExtraOptionMap)
                    editing.otherExtraOptionList.clear()
                    // Keeps only extras that are not among the dish's own modifier options and
                    // that have at least one selection.
                    editing.otherExtraOptionList.addAll(
                        extraList
                            .filter { extra -> extra.id !in pendingState.dishModel.modifierAddOnsOptionList().map { it.id } }
                            .filter { extra -> pendingState.selectExtraOptionMap[extra.id]?.isNotEmpty() == true },
                    )
                    editing.selectExtraNeedingMap.clear()
                    editing.selectExtraNeedingMap.putAll(pendingState.selectExtraNeedingMap)
                    editing.otherExtraNeedingList.clear()
                    editing.otherExtraNeedingList.addAll(
                        extraModels
                            .filter { extra -> extra.id !in pendingState.dishModel.modifierAddOnsNeedingList().map { it.id } }
                            .filter { extra -> pendingState.selectExtraNeedingMap[extra.id]?.isNotEmpty() == true },
                    )
                    editing.selectSkuAttributes.clear()
                    pendingState.selectSkuAttributes.forEach { editing.selectSkuAttributes.add(it) }
                    editing.openPrice = pendingState.openPrice
                    editing.weight = pendingState.weight
                    editing.isTakeAway = pendingState.isTakeAway
                    editing.remark = pendingState.remark
                }
            } else {
                // 添加场景
                dishQuantities[pendingState.dishModel.id] =
                    (dishQuantities[pendingState.dishModel.id] ?: 0) + pendingState.saleNum.value
                cartItems.add(pendingState)
                // The seat number is set only on newly added items; edited items keep theirs.
                if (isSeatNumberEnabled.value) {
                    pendingState.seatNumber = seatNumber.value.toString()
                }
            }
        }
        // These steps run even when nothing was written, so the pending item and typed quantity
        // never linger.
        setPendingItem(null)
        saleNumText.value = ""
        rebuildSeatCarts()
        launchRefresh()
    }
    fun clearSearch() {
        errorMessage3.value = ""
    }
    // ── Calculator ─────────────────────────────────────────

    /** 把金额写入价格计算器 */
    fun applyPriceInput(value: Long) {
        val calculatorOutputModel = calculatorState2.value.calculatorOutputModel
        val activityCalculatorModel = calculatorOutputModel.value
        activityCalculatorModel.formatShowText(value)

        val showText = activityCalculatorModel.showText.value
        // Formatted text with a decimal separator is parsed back to its real value; otherwise the
        // raw value is stored.
        if (showText.contains(MoneyFormatter.decimalSeparator)) {
            val numberResult =
                NumberParser.parseNumber(activityCalculatorModel.showText.value)
            activityCalculatorModel.calculatorValue.value = numberResult.realValue.toString()
            // For a leading zero, decimalPosition drops by the index of the first non-zero integer
            // digit plus one. Example: integer part "0" gives -1, so no change.
            if (activityCalculatorModel.showText.value.startsWith("0")) {
                val firstInt =
                    activityCalculatorModel.showText.value.substringBefore(MoneyFormatter.decimalSeparator)
                        .indexOfFirst { it != '0' }
                activityCalculatorModel.decimalPosition.value -= (firstInt + 1)
            }
            // diffMoney holds the gap between the given value and what the calculator computes
            // from its own state.
            activityCalculatorModel.diffMoney = value - CalculatorController.calculateValue(activityCalculatorModel)
        } else {
            activityCalculatorModel.calculatorValue.value = value.toString()
        }
        // Marks the text as freshly selected in the price calculator.
        calculatorState2.value.firstSelect = true
    }
    fun getOrderDetailState(): MutableState<OrderDetailModel?> {
        return orderDetail
    }
    /** 把重量写入重量计算器 */
    fun applyWeightInput(value: Long) {
        val calculatorOutputModel = calculatorState4.value.calculatorOutputModel
        val activityCalculatorModel = calculatorOutputModel.value
        activityCalculatorModel.formatWeightShowText(value)

        val showText = activityCalculatorModel.showText.value
        // Same steps as applyPriceInput, but parsed with the weight decimal places.
        if (showText.contains(MoneyFormatter.decimalSeparator)) {
            val numberResult = NumberParser.parseNumber(
                activityCalculatorModel.showText.value,
                decimal_places = MoneyFormatter.weightPlaces,
            )
            activityCalculatorModel.calculatorValue.value = numberResult.realValue.toString()
            if (activityCalculatorModel.showText.value.startsWith("0")) {
                val firstInt =
                    activityCalculatorModel.showText.value.substringBefore(MoneyFormatter.decimalSeparator)
                        .indexOfFirst { it != '0' }
                activityCalculatorModel.decimalPosition.value -= (firstInt + 1)
            }
            activityCalculatorModel.diffMoney = value - CalculatorController.calculateValue(activityCalculatorModel)
        } else {
            activityCalculatorModel.calculatorValue.value = value.toString()
        }
        calculatorState4.value.firstSelect = true
    }
    // ── Extra 选择 ────────────────────────────

    /** 按列表位置更新选中的 Extra (每个 Extra 占两行) */
    fun updateSelectedExtra(index: Int) {
        // Each extra spans two rows, so row 5 maps to extra 2; positions outside the list are
        // ignored. Tab 0 sets discountCode from extraList, other tabs set selectedNeedingId from
        // extraModels.
        if (currentTab.value == 0) {
            (index / 2).takeIf { it in 0 until extraList.size }
                ?.let { discountCode.value = extraList[it].id }
        } else {
            (index / 2).takeIf { it in 0 until extraModels.size }
                ?.let { selectedNeedingId.value = extraModels[it].id }
        }
    }
    // ── 通用方法 (reset) ────────────────────────────────────────────
    /** 重置状态 */
    open fun reset() {
        cartItems.clear()
        dishQuantities.clear()
        // Reset shows the confirm view again rather than hiding it.
        confirmVisible.value = true
        // Grouped carts are only cleared when the bar tab setting is on.
        if (isSeatNumberEnabled.value) {
            getGroupedCarts().clear()
        }
        launchRefresh()
    }

    // ---- from OrderBaseViewModel.9.kt ----
    val selectedCategoryId get() = searchKeyword // the category tab shown selected
    val searchOrderVisible = mutableStateOf(false)
    val _dejavooManager: DeJaVooManager? get() = deJaVooManager // the one setupDeJaVooManager sets
    val dejavooManager: DeJaVooManager?
        get() = _dejavooManager
    /**
     * Holds the running search job, which each new search cancels.
     */
    var preAuthJob: Job? = null
    fun searchDish(keyword: String) {
        // Cancelling the previous run first means only the newest keyword refills the list; an
        // older run cannot append its results after a newer clear.
        preAuthJob?.cancel()
        preAuthJob = viewModelScope.launch {
            dishListState.clear()
            // A blank keyword shows every dish; otherwise the trimmed keyword is matched
            // case-insensitively against the name or the dish code.
            if (keyword.isBlank()) {
                dishListState.addAll(allDishes)
            } else {
                dishListState.addAll(allDishes.filter { it.name.contains(keyword.trim(), ignoreCase = true) || it.dishes_code.contains(keyword.trim(), ignoreCase = true) })
            }
            // A null setting, "default" or any other value keeps the filtered order.
            when(dishSetting?.sort) {
                "name" -> {
                    if (dishListState.size > 1) {
                        dishListState.sortWith(DishNameComparator())
                    }
                }
                "sales" -> {
                    if (dishListState.size > 1) {
                        dishListState.sortWith(DishSalesComparator())
                    }
                }
                "default" -> {}
            }
            // An empty result is logged with the keyword and the source list size, so an empty
            // catalogue can be told apart from a keyword with no match.
            if (dishListState.isEmpty()) {
                LogUtils.logError(
                    logName = "Exception",
                    message = mapOf(
                        "func" to "searchDish",
                        "message" to "菜品列表为空",
                        "keyword" to keyword,
                        "dishFilterList.size" to allDishes.size,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        }
    }
    fun deJaVooPreAuthTab(context: Context, barTabId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch {
            val config = shopRepository.getPaymentTerminalConfig()
            // Without a terminal config a failure toast is shown and no payment starts.
            if (config == null) {
                ToastHelper.instance.showFailureIcon(R.string.payment_terminal_no_terminal)
                return@launch
            }
            // Deeplink terminals pay through the DeJaVoo manager, and nothing happens if no
            // manager was set; every other method opens the pre-auth dialog.
            if (config.method == "deeplink") {
                _dejavooManager?.let { dejavooManager ->
                    val dejavooDataModel = dejavooManager.createDVPayLiteUri(
                        MoneyFormatter.formatNumber(barTabId),
                        System.currentTimeMillis().toString(),
                        true
                    )
                    dejavooManager.startPayment(dejavooDataModel)
                }
            }
            else {
                openPreAuthDialog(context = context, barTabId = barTabId, onSuccess = onSuccess)
            }
        }
    }
    @JvmName("getErrorVisibleFn")
    fun getErrorVisible(): MutableState<Boolean> {
        return errorVisible
    }
    fun gotoSearchOrder() {
        viewModelScope.launch {
            searchOrderVisible.value = true
        }
    }
    fun findDishByCode(keyword: String): DishModelEntity? {
        // 检查输入是否为空
        if (keyword.isEmpty()) {
            return null
        }
        // 遍历菜品列表，查找匹配的菜品代码
        return dishes.find {it.dishes_code.contains(other = keyword.trim(), ignoreCase = true)  }
    }
    /**
     * 点击某个菜品项后触发的逻辑。
     *
     * 功能说明：
     * 1. 根据索引获取当前点击的菜品；
     * 2. 如果该菜品为“单规格”且没有额外配置（如属性、加料、时价等），则直接加入购物车；
     * 3. 如果该菜品为多规格或有额外选项，则弹出规格选择界面；
     * 4. 对于称重类菜品，会判断当前称重状态是否有效，若为负值则提示异常；
     * 5. 加入购物车时会计算默认选中的规格索引，优先选取默认规格或首个有库存规格。
     *
     * @param index 被点击菜品在列表中的索引位置
     */
    suspend fun OrderBaseViewModel.dishItemOnClick(index: Int) {
        // An index past the end, such as after a search has shortened the list, does nothing.
        if (index >= this.dishListState.size) return;

        val selectedDish = this.dishListState[index];
        val selectedDishKind = selectedDish.spec_type;

        // 当前称重数据
        val weight = ElectronicScaleState.formatWeight(
            ElectronicScaleState.weightInfo.value,
            selectedDish.weight_unit
        );

        // The scale reading is compared as formatted text, so each decimal width that formatWeight
        // may produce for zero is listed.
        val checkZero = weight == "0" || weight == "0.0" || weight == "0.00" || weight == "0.000";
        // A weighed dish with no reading or a zero reading cannot be added directly and goes
        // through the selection path instead.
        val weightIssue = selectedDish.is_weight_dishes == true && (weight == null || checkZero);

        // A negative reading stops the click here, before anything is added to the cart or a
        // dialog opens.
        if (selectedDish.is_weight_dishes == true && weight?.contains("-") == true) {
            // 称重数据为负值，提示异常
            ToastHelper.instance.showFailure(R.string.scale_weight_error);
            return;
        }

        // 判断是否直接加入购物车
        val shouldAddDirectly = selectedDishKind == "single" &&
                !(selectedDish.is_weight_dishes == true && weightIssue) &&
                selectedDish.extra_option_list.isNullOrEmpty() &&
                selectedDish.extra_needing_list.isNullOrEmpty() &&
                selectedDish.modifier_add_ons_list.isNullOrEmpty();

        // Open-price dishes always take the selection path, even when single-spec with no extras.
        if (shouldAddDirectly && selectedDish.is_open_price != true) {
            // ---------- 直接加入购物车 ----------
            val oldCartList = this.cartItems.toMutableList();

            if (addDishToCart(
                    isSingleSpec = true,
                    selectedDish = selectedDish,
                    cartList = oldCartList
                )) {
                this.addToShopCart(
                    selectedDish,
                    weight = weight
                )
            }

        } else {
            // ---------- 打开弹窗，让用户选择规格 ----------
            this.isCartVisible.value = true;

            // 称重菜品且秤未连接
            if (selectedDish.is_weight_dishes == true && !ElectronicScaleState.connected.value)
                this@OrderBaseViewModel.setRefundInProgress(true);

            // 默认规格索引选择逻辑
            val defaultIndex = when {
                !haveDefaultSpecification(selectedDish) -> {
                    // With no default spec, the first in-stock SKU is chosen; index 0 is used when
                    // none is in stock or sku_list is null.
                    selectedDish.sku_list?.indexOfFirst { it.stock_status == "in_stock" }?.takeIf { it >= 0 } ?: 0;
                }
                else -> getDefaultSpecificationIndex(selectedDish);
            };

            // 按默认规格加入购物车
            this.addToShopCart(
                selectedDish,
                defaultIndex,
                false
            );
        }

        // 更新界面状态
        (this as? OrderDetailViewModel)?.tableCode?.value = "ordering";
        (this as? OrderDetailViewModel)?.launchRefresh();
    }
    @JvmName("getFailedDishesFn")
    fun getFailedDishes(): MutableList<FailedDishesItems> = failedDishes
    private fun handlePaxReportError(error: Throwable) {
        // The two known report errors show their message through cashierName; any other error sets
        // isAutoPay instead.
        when (error) {
            is PaxReportNoTerminalException -> {
                cashierName.value = StringUtils.getString(R.string.ecr_terminal_unavailable)
            }

            is PaxReportEcrNotFoundException -> {
                cashierName.value = StringUtils.getString(R.string.ecr_no_recent_payment_found)
            }

            else -> {
                isAutoPay.value = true
            }
        }
    }
    @JvmName("setCurrentCartItemFn")
    fun setCurrentCartItem(item: ShopCartModel) {
        currentCartItem.value = item
    }
    private suspend fun dismissPreAuthWaitingUiOnly() {
        resetPayState()
        isRequestingCheckout.value = false
        shopCartState.cancel()
        onPaymentReset()
    }
    /**
     * [isCurrentPayEpoch] 对 [payEpoch] 返回 true 时不做处理并返回 false；
     * 否则执行 [runAction] 并返回 true。
     */
    fun runIfCurrentEpoch(payEpoch: Int, info: OfflinePayInfo): Boolean {
        if (isCurrentPayEpoch(payEpoch)) return false
        runAction(info)
        return true
    }
    /**
     * 设置某一个分类
     */
    fun selectCategory(categoryId: String) {
        // The id is stored before filtering so filterDishes sees the new category.
        this.selectedCategoryId.value = categoryId
        filterDishes()
    }

    // ---- from OrderBaseViewModel.10.kt ----
    var currentCart: ShopCartModel? = null
    fun filterDishes() {
        // Cleared first, so calling this again does not stack results.
        allDishes.clear()
        val saleStatus = dishSetting?.sale_status
        // 根据售卖状态，筛选菜品列表
        val filter: (dish: DishModelEntity) -> Boolean = { dish: DishModelEntity ->
            when {
                // "only_in_stock" keeps in-stock dishes, and "only_out_of_stock" keeps those out
                // of stock today. Any other setting, including null, hides only delisted dishes.
                saleStatus == "only_in_stock" -> dish.stock_status == "in_stock"
                saleStatus == "only_out_of_stock" -> dish.stock_status == "out_of_stock_today"
                else -> dish.stock_status != "delisted"
            }
        }
        // An empty errorMessage3 selects every dish. Otherwise it is matched, ignoring case,
        // against category ids.
        if (errorMessage3.value.isEmpty()) {
            allDishes.addAll(dishes.filter(filter))
        } else {
            val matchedCategories = categories
                .filter { it.category_id.equals(errorMessage3.value, ignoreCase = true) }
            // An unknown category id leaves the list empty and is logged.
            if (matchedCategories.isEmpty()) {
                LogUtils.log("Exception", mapOf(
                    "func" to "filterDish",
                    "message" to "找不到对应的菜品类型",
                    "selectedDishCategoryId" to errorMessage3,
                    "dishSettingModel?.sale_status" to dishSetting?.sale_status,
                    "dishCategoryList.size" to categories.size,
                    "dishAllList.size" to dishes.size,
                    "dishCategoryList.ids" to categories.map { it.category_id },
                    "stackTrace" to LogUtils.buildCallStack()
                ))
            }
            for (category in matchedCategories) {
                // Dishes come from the category's own list. Categories with a null list add
                // nothing.
                category.dishes_list?.filter(filter)
                    ?.let { filterList ->
                        allDishes.addAll(filterList)
                    }
            }
        }
        // Logged only when both the new result and the shown list are empty.
        if (allDishes.isEmpty() && dishListState.isEmpty()) {
            LogUtils.log("Exception", mapOf(
                "func" to "filterDish",
                "message" to "菜品filterDish列表为空",
                "selectedDishCategoryId" to errorMessage3,
                "dishSettingModel?.sale_status" to dishSetting?.sale_status,
                "dishCategoryList.size" to categories.size,
                "dishAllList.size" to dishes.size,
                "stackTrace" to LogUtils.buildCallStack()
            ))
        }
        // The current customerName value is applied again on top of the new result.
        searchByKeyword(customerName.value)
    }
    /**
     * errorHandler is always built as a PaxSiPayManager, so this cast holds. The first call
     * creates the manager.
     */
    fun getShopCartState() = errorHandler.value as PaxSiPayManager
    fun clearSearchKeyword() {
        deJaVooStatus.value = ""
    }
    suspend fun selectorDishOnClick(viewModel: OrderBaseViewModel, selectedDish: DishModelEntity) {
        var scaleIsZero = false
        val weight =
            ElectronicScaleState.formatWeight(ElectronicScaleState.weightInfo.value, selectedDish.weight_unit)
        // The formatted scale reading may carry zero to three decimals, so each zero spelling is
        // matched. A zero reading counts as no weight and sends a weighted dish to the spec
        // picker.
        if (weight == "0" || weight == "0.0" || weight == "0.00" || weight == "0.000") {  //电子秤重量为0
            scaleIsZero = true
        }
        // A negative reading on a weighted dish adds nothing to the cart. Only the error toast is
        // shown.
        if (BooleanUtils.isTrue(selectedDish.is_weight_dishes) && BooleanUtils.isTrue(weight?.contains("-"))) {
            ToastHelper.showFailure(R.string.scale_weight_error)
            return
        }
        //是否有多规格
        val isSingleSpec =
            selectedDish.spec_type == "single"  //单规格
                    && (!BooleanUtils.isTrue(selectedDish.is_weight_dishes) || (BooleanUtils.isTrue(selectedDish.is_weight_dishes) && weight != null && !scaleIsZero)) //不是称重菜或者不是无重量或负重量
                    && selectedDish.extra_option_list.isNullOrEmpty() //加料 Choice & Modifier
                    && selectedDish.extra_needing_list.isNullOrEmpty() //必选项
                    && selectedDish.modifier_add_ons_list.isNullOrEmpty() //免费选项
                    && !BooleanUtils.isTrue(selectedDish.is_open_price)  //非开放价
        // Adds directly only when nothing is left to choose: a single spec, a usable weight if
        // weighed, no extras, required options or add-ons, and a fixed price.
        if (isSingleSpec) {
            // The check gets a copy of the cart, so later changes to cartItems do not affect it.
            val canAdd = viewModel.addDishToCart(true, selectedDish, viewModel.cartItems.toList())
            if (canAdd) {
                viewModel.addToShopCart(selectedDish, weight = weight)
                ToastHelper.showSuccessText(StringUtils.getString(
                        R.string.scan_add_complete,
                        selectedDish.name
                    )
                )
            }
        } else {
            // The cart opens so the picker can be shown for the dish.
            viewModel.isCartVisible.value = true
            viewModel.addToShopCart(
                selectedDish,
                if (!haveDefaultSpecification(selectedDish)) {
                    // 第一个有库存的规格，没有则取第一个
                    val index = selectedDish.sku_list?.indexOfFirst { sku -> (sku.stock_status == "in_stock") } ?: -1
                    // The first in-stock spec, else 0 when no spec is in stock.
                    if (index >= 0) index else 0
                } else {
                    getDefaultSpecificationIndex(selectedDish)
                },
                isDefaultCheckCart = false
            )
        }
        // Only the order-detail screen marks its table as ordering and refreshes.
        if (viewModel is OrderDetailViewModel) {
            viewModel.tableStatusState.value = "ordering"
            viewModel.launchRefresh()
        }
    }
    /**
     * 强制从 Server 更新菜品相关数据
     */
    fun addToShopCart(
        selectedDish: DishModelEntity,
        selectAttributeIndex: Int = 0,
        isDefaultCheckCart: Boolean = true,
        weight: String? = null,
    ): ShopCartModel = addToCart(selectedDish, selectAttributeIndex, isDefaultCheckCart, weight)

    fun forceUpdateDishDataFromNet(isShowLoading: Boolean = false) {
        viewModelScope.launch {
            // These steps run one after another in this coroutine. The loading flag is cleared and
            // "dish_list_updated" is sent only after both loads return.
            loadDishes(DishRequestSourceType.NetThenDb, isShowLoading)
            loadExtraOptions(false)
            setLoading(false)
            AppWebSocketManager.dishListUpdated().value = "dish_list_updated"
        }
    }
    /**
     * The shown time is formatted to the minute, while the raw current millis are passed as well.
     */
    fun buildPaymentSuccessTips(model: PaxEcrPayingModel, result: PaxSiPayResponseModel): PaymentSuccessDialogTipsModel {
        return PaymentSuccessDialogTipsModel(
            model.requestTransactionAmount,
            PayChannelFormatter.getPayMethodName("payments_hub", "pax_si", "Card"),
            result.cardType,
            "",
            DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"),
            result.globalUid,
            false,
            "",
            model.deviceSn,
            model.deviceName,
            result.globalUid,
            result.hostReferenceNumber,
            result.ecrReferenceNumber,
            "Card",
            false,
            MoneyFormatter.currencySymbol,
            result.cardNo,
            "",
            result.authCode,
            result.edcType,
            result.entryMethod,
            System.currentTimeMillis(),
            result.terminalID,
            tip = model.requestTipAmount.toString(),
            actionType = "auth",
        )
    }
    val shouldShowBeforePayDialog = mutableStateOf(false)
    val ordering = mutableStateOf(false)
    val customerEmail = mutableStateOf("")
    val submitState = mutableStateOf(false)
    /** The dish's option panel is shown (a dish tap opens it through isCartVisible). */
    val submitting: MutableState<Boolean> get() = isCartVisible
    var cancelCallback: OfflinePayInfo? = null
    fun hidePreAuthWaitingSwipeCardDialog() {
        // tryStartCancel returns false when a cancel cannot start, so repeated taps do not record
        // two cancels.
        if (!tryStartCancel()) {
            return
        }
        val cancel = cancelCallback
        // With no offline payment to report, the running payment job is cancelled and the order
        // reloaded.
        if(cancel == null) {
            this.cancelPaymentJob()
            resetPayState()
            viewModelScope.launch {
                loadOrderDetail()
            }
        } else {
            viewModelScope.launch{
                // The payment is recorded as cancelled by the merchant before dishes and order are
                // refreshed.
                recordPayment(cancel.paymentRecordId, cancel.paymentChannel, cancel.paymentSubChannel, "merchant_cancel")
                    .onSuccess {
                        resetPayState()
                        forceUpdateDishDataFromNet(false)
                        loadOrderDetail()
                    }.onFailure{
                        // The channel reports the transaction as already succeeded. Only the
                        // payment state is reset and no reload happens, while that case is still
                        // processing.
                        if (it is OfflinePayCancelRejectedChannelTxSucceededException) {
                            ToastHelper.showErrorRes(R.string.offline_pay_channel_tx_succeeded_processing_wait_tips)
                            resetPayState()
                            return@launch
                        }
                        // Any other failure still refreshes, so the screen shows what the server
                        // holds.
                        ToastHelper.showFailureIcon(R.string.common_fail)
                        forceUpdateDishDataFromNet(false)
                        loadOrderDetail()
                    }
            }
        }
    }

    // ---- from OrderBaseViewModel.11.kt ----
    var onRetryCallback: (() -> Unit)? = null
    var initialized = false
    var barTabPreAuthOperation: BarTabAfterIncreasePreAuthOperationModel? = null
    var amountText: MutableState<String> = mutableStateOf<String>("")
    val payDialogVisible = mutableStateOf(false)
    /**
     * Show dialog in place of tab with amount
     */
    fun servicePreAuthTab(
        context: Context,
        amountCents: Long,
        onDismissCallback: () -> Unit
    ) {
        // Runs on the main thread because the steps below write Compose state and build dialogs.
        // Each retry from the failure dialog calls this method again and starts a new coroutine.
        viewModelScope.launch(Dispatchers.Main) {

            // With no terminal configured, only a toast is shown and the ordering and submit
            // states are left as they were.
            val config = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
                return@launch
            }

            // The submit flag is set before the pre-auth request; the success and failure branches
            // must both clear it, or the submit state stays on.
            ordering.value = false
            submitState.value = true

            val res = barTabRepository.barTabPreAuthOperate(
                mapId = ShopUtil.getShopId2(shopRepository),
                remark = barTabIdFallback ?: "",
                operateType = "auth",
                amount = amountCents,
                WIFIAddress = config.ip,
                WIFIPasswrod = config.name
            )

            res.onSuccess {
                submitState.value = false
                // The tab amount is recorded only on success. On failure it keeps its previous
                // value.
                getBarTabAmount().value = amountCents
                getPreAuthResultDialog().value =
                    PreAuthResultDialogDataModel(
                        true,
                        StringUtils.getString(R.string.bar_tab_authorization_successful),
                        context.getString(R.string.bar_tab_pre_auth_amount) + ": " + MoneyFormatter.formatMoney(amountCents),
                        amountCents,
                        confirmAction = {
                            getPreAuthResultDialog().value = null
                            onDismissCallback()
                        }
                    )
            }
            res.onFailure {
                submitState.value = false
                getPreAuthResultDialog().value =
                    PreAuthResultDialogDataModel(
                        false,
                        StringUtils.getString(R.string.bar_tab_authorization_failed),
                        context.getString(R.string.common_fail),
                        amountCents,
                        confirmAction = {
                            // Retry the pre-authorization with the same amount
                            getPreAuthResultDialog().value = null
                            servicePreAuthTab(context, amountCents, onDismissCallback)
                        }
                    )
            }
        }
    } // end servicePreAuth
    fun getTabCount(): MutableState<Int?> {
        return itemCount
    }
    fun setupDeJaVooManager(owner: LifecycleOwner) {
        // Calls the default DefaultLifecycleObserver.onCreate explicitly before the manager is
        // created.
        super<DefaultLifecycleObserver>.onCreate(owner)
        // Results can arrive outside a coroutine, so each one is handed to DeJaVooResultHandler on
        // the main thread inside viewModelScope.
        deJaVooManager = DeJaVooManager.create(owner) { type, payload ->
            viewModelScope.launch(Dispatchers.Main) {
                DeJaVooResultHandler(type, payload, this@OrderBaseViewModel).handle()
            }
        }
    }
    @JvmName("setOnDismissCallbackFn")
    fun setOnDismissCallback(callback: (() -> Unit)?) {
        onDismissCallback = callback
    }
    fun getPreAuthEnabled(): MutableState<Boolean> {
        return alertVisible
    }
    fun getPreAuthResultDialog(): MutableState<PreAuthResultDialogDataModel?> {
        return preAuthDialog
    }
    open fun initPage() {

       viewModelScope.launch {
           getErrorVisible().value = false

           val shopId = ShopUtil.getShopId2(shopRepository)
           // An empty cached list counts as no cache, so the dish count is then read from the
           // repository instead.
           val category = DishCategoryCache.getDishCategoriesByShop(shopId) ?.takeIf { it.isNotEmpty() }

           val local = category?.size ?: dishRepository.countDishes(shopId)

           // With no local categories or dishes, data is fetched from the network with the page
           // loader shown; otherwise local data is used.
           if (local == 0) {
               setPageLoading(true)
               forceUpdateDishDataFromNet()
           }else{
               getDishesInfoList(DishRequestSourceType.DbThenNet, false)
           }

           // Runs after either branch has returned, so extra options and permissions are loaded
           // after the dish data.
           loadExtraOptions(false)
           updatePermission()
       }
    }
    fun setPreAuthOperation(op: BarTabAfterIncreasePreAuthOperationModel?) {
        barTabPreAuthOperation = op
    }
    @JvmName("getOnDismissCallbackFn")
    fun getOnDismissCallback(): (() -> Unit)? {
        return onDismissCallback
    }
    fun buildShopCart(
        selectedDish: DishModelEntity,
        selectAttributeIndex: Int,
        netWeight: String? = null,
        isTakeAway: Boolean? = null,
        weight: String? = null,
        openPrice: String? = null,
        selectExtraOption: List<Pair<String, Int>>? = null, // List of Pair<ExtraNeedingValue.id, quantity>
        selectExtraNeeding: List<Pair<String, Int>>? = null // List of Pair<ExtraNeedingValue.id, quantity>
    ): ShopCartModel {

        // Each new cart line starts at quantity 1. This value is also the quantity given to
        // auto-selected modifier values.
        val saleNum = 1
        val newItem = ShopCartModel(
            saleNum = mutableStateOf(saleNum),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(selectAttributeIndex),
            dishStatusText = (if(isSeatNumberEnabled.value) seatNumber.value.toString() else null),
            dishStatusEnableReason = mutableStateOf(if (ElectronicScaleState.getState().value) "0" else "1")
        )

        // Apply optional properties
        isTakeAway?.let { newItem.isTakeAway.value = it }
        weight?.let { newItem.weight.value = it }
        openPrice?.let { newItem.openPrice.value = it }

        // Extra Options Logic
        val optionList = selectedDish.modifierAddOnsOptionList()

        // Every modifier group gets a selection list, even if nothing is selected, so later
        // lookups by group id find an entry.
        optionList.forEach { extra ->
            // Initializing state map
            newItem.selectExtraOptionMap[extra.id] = mutableStateListOf<Pair<Int, Int>>()

            if (!selectExtraOption.isNullOrEmpty()) {
                // If specific options are passed, set their state
                extra.values?.forEachIndexed { idx, value ->
                    if (value.stock_status == "in_stock") {
                        // Selections are matched by value id and stored as (index in group,
                        // quantity). Ids of out-of-stock values, or ids not in this group, are
                        // skipped.
                        val selected = selectExtraOption.firstOrNull { pair -> pair.first == value.id}
                        selected?.let {
                            newItem.selectExtraOptionMap[extra.id]?.add(element = Pair(idx, it.second))
                        }
                    }
                }

            }
            // Fallback: Apply minimum choice logic
            else if (extra.choose_limit.min_choose == 1) {
                // If minimum is 1, select the first *active* (in_stock) value
                run loop@{
                    // Only groups whose minimum is exactly 1 are auto-filled. If no value is in
                    // stock, the group stays empty.
                    extra.values?.forEachIndexed { idx, value ->
                        if (value.stock_status == "in_stock") {
                            newItem.selectExtraOptionMap[extra.id]?.add(element = Pair(idx, saleNum.toInt()))
                            return@loop // Found the first available, move to next group
                        }
                    }
                }
            }

        }

        // Extra Needing Logic
        val needingList = selectedDish.modifierAddOnsNeedingList()
        needingList.forEach { extra ->
            // Initializing state map
            newItem.selectExtraNeedingMap[extra.id] = mutableStateListOf<Pair<Int, Int>>()

            if (!selectExtraNeeding.isNullOrEmpty()) {
                // If specific needings are passed, set their state
                extra.values?.forEachIndexed { idx, value ->
                    if (value.stock_status == "in_stock") {
                        val selected = selectExtraNeeding.firstOrNull { pair -> pair.first == value.id}
                        selected?.let {
                            newItem.selectExtraNeedingMap[extra.id]?.add(element = Pair(idx, it.second))
                        }
                    }
                }

            }
            // Fallback: Apply minimum choice logic
            else if (extra.choose_limit.min_choose == 1) {
                // If minimum is 1, select the first *active* (in_stock) value
                run loop@{
                    extra.values?.forEachIndexed { idx, value ->
                        if (value.stock_status == "in_stock") {
                            newItem.selectExtraNeedingMap[extra.id]?.add(element = Pair(idx, saleNum.toInt()))
                            return@loop
                        }
                    }
                }
            }

        }

        // Applied after the weight argument, so a parsed net weight replaces any weight passed in.
        netWeight?.let {
            newItem.weight.value = MoneyFormatter.parseNumber(netWeight, MoneyFormatter.weightPlaces).toString()
        }

        // The item is set as pending before the price is applied.
        selectedCartItem = newItem

        // amount calculation
        if(openPrice == null){
            val skuList = newItem.dishModel.sku_list
            // Without an open price, the price comes from the SKU at the selected attribute index.
            // For example, index 2 uses the sale price of sku_list[2]. A null SKU list or a null
            // entry gives 0.
            val amountCents = if (skuList != null) {
                skuList[newItem.selectSkuAttributes.getOrNull(0) ?: 0]?.getSalePrice() ?: 0L
            } else {
                0L
            }
            applyPriceInput(amountCents)
        }

        // show the initial sale quantity
        saleNumText.value = newItem.saleNum.value.toString()
        return newItem
    }
    /**
     * Only a callback carrying the counter's current value counts as current; any other epoch is
     * treated as stale.
     */
    fun isCurrentPayEpoch(payEpoch: Int): Boolean {
        return payEpoch == requestCounter.get()
    }
    @JvmName("setBarTabIdFallbackFn")
    fun setBarTabIdFallback(id: String?) {
        barTabIdFallback = id
    }
    @JvmName("getExtraNeedingMapFn")
    fun getExtraNeedingMap(): SnapshotStateMap<String, List<ExtraNeedingValue>> {
        return extraNeedingMap
    }
    fun isInitialized(): Boolean {
        return initialized
    }
    @JvmName("setPageLoadingFn")
    fun setPageLoading(loading: Boolean) {
        pageLoading.value = loading
    }
    /**
     * loadState is lateinit; calling this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    @JvmName("getLoadStateFn")
    fun getLoadState(): MutableState<LoadState> {
        return loadState
    }
    // Same signature as getDialogVisible() above (from OrderBaseViewModel.3.kt), so kept as a comment:
    // /**
    //  * dialogVisible is lateinit, so the same rule applies: it must be assigned before this is
    //  * called.
    //  */
    // fun getDialogVisible(): MutableState<Boolean> {
    //     return dialogVisible
    // }
    fun isMerchantCancel(failedReason: String?): Boolean {
        // Null gives false. Surrounding spaces and letter case are ignored, so " Merchant_Cancel "
        // matches.
        return failedReason?.trim()?.equals("merchant_cancel", ignoreCase = true) == true
    }
    @JvmName("setDishSettingFn")
    fun setDishSetting(dishSetting: DishSettingModel?) {
        this.dishSetting = dishSetting
    }
    @JvmName("getExtraOptionMapFn")
    fun getExtraOptionMap(): SnapshotStateMap<String, List<ExtraNeedingValue>> {
        return extraOptionMap
    }
    /**
     * amountText is lateinit and must be assigned before this is called.
     */
    @JvmName("getAmountTextFn")
    fun getAmountText(): MutableState<String> {
        return amountText
    }

    // ---- from OrderBaseViewModel.12.kt ----
    val groupedCarts: SnapshotStateMap<String, MutableList<ShopCartModel>> by coroutineHelper
    /* -------------------- 编辑对话框 -------------------- */
    var editingCartModel: ShopCartModel? = null                 // 正在编辑的购物车项
    var isCancelling = false
    var preAuthInProgress: Boolean by mutableStateOf(false)
    var cancelInProgress: Boolean by mutableStateOf(false)
    var paymentInProgress: Boolean by mutableStateOf(false)
    var refundInProgress: Boolean by mutableStateOf(false)
    /**
     * True only when the amount is positive and at least one pre-auth item is neither "void" nor
     * "capture". Reading preAuthItems before it is assigned throws.
     */
    fun hasOpenPreAuth(barTabPreAuthAmount: Long): Boolean {
        return barTabPreAuthAmount > 0 && preAuthItems
            .filterNot { it.status == "void" || it.status == "capture" }
            .isNotEmpty()
    }
    fun copySelectExtraMap(
        allExtra: Map<String, List<ExtraNeedingValue>>,
        selectExtraMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ): MutableMap<String, SnapshotStateList<Pair<Int, Int>>> {
        // Only keys from allExtra are kept. Selections under other keys are dropped, and keys with
        // no selection get an empty list.
        val newMap = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
        allExtra.entries.forEach { entry ->
            if (selectExtraMap[entry.key] != null) {
                // A fresh state list holds the copied pairs, so editing the copy leaves the source
                // list unchanged.
                val selectList = mutableStateListOf<Pair<Int, Int>>().apply {
                    selectExtraMap[entry.key]?.let { addAll(it) }
                }
                newMap[entry.key] = selectList
            } else {
                newMap[entry.key] = mutableStateListOf()
            }
        }
        return newMap
    }
    fun countSelectedExtra(model: ExtraModel, selectExtraMap: Map<String, SnapshotStateList<Pair<Int, Int>>>): Int {
        // Counts selected pairs for this extra, or 0 when the id has no entry.
        return selectExtraMap[model.id]?.size ?: 0
    }
    /**
     * Only runs if this view model is added as an observer of the owner's lifecycle.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        bindDeJaVooManager(owner)
    }
    /**
     * Returns the held instance itself, so changes to the result also change currentCartItem's
     * model.
     */
    fun getEditingCartSnapshot(): ShopCartModel? {
        val item = currentCartItem.value
        return item
    }
    // 购物车非空，或分组购物车非空且每组都有商品
    fun hasCartItems(): Boolean {
        // all() is true on an empty map, so the isNotEmpty check stops an empty groupedCarts from
        // counting as having items. One empty group makes the grouped side false.
        return cartItems.isNotEmpty() ||
                (groupedCarts.isNotEmpty() && groupedCarts.values.all { it.size > 0 })
    }
    fun applyExtraSelections(
        shopCartModel: ShopCartModel,
        selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
        selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ) {
        // 处理普通多选，把选中的option更新到购物车项
        selectExtraOptionMap.forEach { selectEntry ->
            val selectCacheState = shopCartModel.selectExtraOptionMap[selectEntry.key]
            // Reusing the existing list keeps its instance, so anything holding that list sees the
            // new selection. Cart keys missing from the incoming map are left untouched.
            if (selectCacheState != null) {
                selectCacheState.clear()
                selectEntry.value?.let { selectCacheState.addAll(it) }
            } else {
                // The caller's list itself is stored, not a copy, so later changes to it also
                // change the cart item.
                shopCartModel.selectExtraOptionMap[selectEntry.key] = selectEntry.value
            }
        }

        // 重建不属于菜品配料、且有选中项的额外option列表
        shopCartModel.otherExtraOptionList.clear()
        // This must run after the option map is applied, because the filter reads the updated
        // selections. Ids already among the dish's own options are left out so they are not listed
        // twice.
        shopCartModel.otherExtraOptionList.addAll(extraList.filter { extra ->
            shopCartModel.dishModel.modifierAddOnsOptionList().find { extra.id == it.id } == null &&
                    shopCartModel.selectExtraOptionMap.containsKey(extra.id) &&
                    shopCartModel.selectExtraOptionMap[extra.id]?.isNotEmpty().isTrue()
        })

        // 处理配料，把选中的quantity更新到购物车项
        selectExtraNeedingMap.forEach { selectEntry ->
            val selectCacheState = shopCartModel.selectExtraNeedingMap[selectEntry.key]
            if (selectCacheState != null) {
                selectCacheState.clear()
                selectEntry.value?.let { selectCacheState.addAll(it) }
            } else {
                shopCartModel.selectExtraNeedingMap[selectEntry.key] = selectEntry.value
            }
        }

        // 重建不属于菜品配料、且有选中项的额外配料列表
        shopCartModel.otherExtraNeedingList.clear()

        // This follows the needing-map update for the same reason. Dish-owned needings are left
        // out.
        shopCartModel.otherExtraNeedingList.addAll(extraModels.filter { extra ->
            shopCartModel.dishModel.modifierAddOnsNeedingList().find { extra.id == it.id } == null &&
                    shopCartModel.selectExtraNeedingMap.containsKey(extra.id) &&
                    shopCartModel.selectExtraNeedingMap[extra.id]?.isNotEmpty().isTrue()
        })
        // Called last, once both maps and both lists reflect the new selection.
        updateAttributeText()
    }
    // 拼接所有已选配料的名称，以逗号分隔
    fun buildExtraSummary(
        shopCartModel: ShopCartModel,
        selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
        selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ): String {
        // Output order is dish options, then other extra options, then dish needings, then other
        // extras. Each pair's first value must be a valid index into that extra's values.
        val sb = StringBuilder()

        shopCartModel.dishModel.modifierAddOnsOptionList().forEach { option ->
            if (selectExtraOptionMap.containsKey(option.id)) {
                val selectList = selectExtraOptionMap[option.id]!!
                selectList.forEach {
                    sb.append(option.values!![it.first].name).append(",")
                }
            }
        }

        // Extras the dish already lists were handled above and are skipped here to avoid duplicate
        // names.
        extraList.filter { extra -> shopCartModel.dishModel.modifierAddOnsOptionList().find { it.id == extra.id } == null }
            .forEach { extra ->
            if (selectExtraOptionMap.containsKey(extra.id)) {
                val selectList = selectExtraOptionMap[extra.id]!!
                selectList.forEach {
                    sb.append(extra.values!![it.first].name).append(",")
                }
            }
        }

        shopCartModel.dishModel.modifierAddOnsNeedingList().forEach { need ->
            if (selectExtraNeedingMap.containsKey(need.id)) {
                val selectList = selectExtraNeedingMap[need.id]!!
                selectList.forEach {
                    sb.append(need.values!![it.first].name).append(",")
                }
            }
        }

        extraModels.filter { extraModel -> shopCartModel.dishModel.modifierAddOnsNeedingList().find { it.id == extraModel.id } == null }
            .forEach { extraModel ->
                if (selectExtraNeedingMap.containsKey(extraModel.id)) {
                    val selectList = selectExtraNeedingMap[extraModel.id]!!
                    selectList.forEach {
                        sb.append(extraModel.values!![it.first].name).append(",")
                    }
                }
            }

        // Removes the trailing comma, e.g. "Cheese,Onion," becomes "Cheese,Onion". With no
        // selections the result is "".
        return if (sb.isBlank()) ""
        else sb.deleteCharAt(sb.lastIndex).toString()
    }

    // ---- from OrderBaseViewModel.13.kt ----
    lateinit var barTabAfterIncreaseOperationModel: BarTabAfterIncreasePreAuthOperationModel
    val isLoading = mutableStateOf(false)
    var isResultDialogVisible by mutableStateOf(false)
    val cancelPaymentAmount: MutableState<String> = mutableStateOf("")
    val extraNames: MutableMap<Int, String> = mutableMapOf()
    val selectedExtraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    val selectedExtraNames: MutableMap<Int, String> = mutableMapOf()
    val saleNums: SnapshotStateMap<String, Int> = mutableStateMapOf()
    val saleNumState: MutableState<Int> get() = seatNumber
    var payAmount: MutableState<Long> = mutableStateOf(0L)
    val inputText: MutableState<String> get() = deJaVooStatus
    val cardSwipeMessage: MutableState<String> = mutableStateOf("")
    var isServiceFeeEnabled by mutableStateOf(false)
    var isGiftCardEnabled by mutableStateOf(false)
    var errorDialogState2: MutableState<CalculatorInputModel?> = mutableStateOf(null)
    fun showDishDialog(shopCartModel: ShopCartModel) {
        viewModelScope.launch {
            setPendingItem(shopCartModel.tempShopCartModel)
            selectedSeat.value = selectedCartItem?.saleNum?.value.toString()
            // The quantity is scaled like a money amount. If moneyFactor() were 100, a saleNum of
            // 3 would give 300.
            applyCalculatorValue((shopCartModel.saleNum.value.toLong() * MoneyFormatter.moneyFactor()).toLong())
            setCurrentCartItem(shopCartModel)
            val dishModel = shopCartModel.dishModel

            // 有手动输入价格时优先使用，否则取所选规格的售价
            val salePrice = if (selectedCartItem!!.openPrice.value.isBlank()) {
                shopCartModel.dishModel.sku_list?.get(
                    shopCartModel.selectSkuAttributes.getOrNull(
                        0
                    ) ?: 0
                )?.getSalePrice() ?: 0
            } else selectedCartItem!!.openPrice.value.toLongOrNull() ?: 0
            applyPriceInput(salePrice)

            if (dishModel.is_weight_dishes.isTrue()) {
                shopCartModel.weight.value.toDoubleOrNull()?.let {
                    // Converts the weight text to integer units. If weightFactor() were 1000,
                    // "1.2345" would become 1234, because toLong truncates the fraction.
                    applyWeightInput((it * MoneyFormatter.weightFactor()).toLong())
                } ?: run {
                    // An unparsable weight is only logged and uploaded. The weight input keeps
                    // whatever it held before.
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "func" to "showDishDialog",
                            "msg" to "shopCartModel.weight.value.toDoubleOrNull() is null",
                            "weight" to shopCartModel.weight.value
                        ),
                        upload = true
                    )
                }
            }
            // Set last, after all calculator inputs have been applied from the cart item.
            submitting.value = true
        }
    }
    @JvmName("setInputTextFn")
    fun setInputText(text: String) {
        inputText.value = text
    }
    //处理刷卡成功后预授权的金额
    fun startDeJaVooPreAuth(
        context: Context,
        orderNo: String,
        orderSource: String,
        cardToken: String,
        cardLast4: String,
        cardBrand: String,
        cardHolder: String,
        expiry: String,
        authCode: String,
        amount: Long,
        paymentChannel: String,
        paymentSubChannel: String,
        paymentRemark: String,
        onResult: () -> Unit,
    ) {
        viewModelScope.launch {
            val terminalConfig = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
                return@launch
            }
            ordering.value = false
            submitState.value = true
            //记录支付之前聚合接口的remain_preauth状态
            val remainPreauthBefore = startPayment() ?: run {
                // The terminal check above returns before submitState is raised, so only this
                // early exit has to clear it.
                submitState.value = false
                return@launch
            }

            // Shared by both the async and the synchronous path. It clears the submitting flag,
            // records the authorised amount, then notifies the caller.
            val success: () -> Unit = {
                submitState.value = false
                barTabAmount.value = amount
                onResult()
            }
            // Logs and uploads the error, then shows its message, or the generic failure text when
            // the message is null.
            val error: (Throwable) -> Unit = { throwable ->
                submitState.value = false
                LogUtils.writeLog(
                    "SI_API",
                    mapOf(
                        "func" to "handleChargeError",
                        "msg" to "Error swiping card",
                        "exception" to throwable.toString()
                    ),
                    force = true
                )
                ToastHelper.showInfoText(
                    throwable.message ?: StringUtils.getString(R.string.common_fail)
                )
            }

            // Pre-auth request of type "auth". An absent remark is sent as an empty bar-tab id,
            // and the terminal is identified by its configured name.
            val result = barTabRepository.operate(
                shopId = ShopUtil.getShopId2(shopRepository),
                barTabId = barTabIdFallback ?: "",
                orderNo = orderNo,
                orderSource = orderSource,
                actionType = "auth",
                reqAmount = amount,
                cardToken = cardToken,
                cardLast4 = cardLast4,
                cardBrand = cardBrand,
                terminalCode = terminalConfig.name,
                cardHolder = cardHolder,
                expiry = expiry,
                authCode = authCode,
                paymentRemark = paymentRemark,
                paymentSubChannel = paymentSubChannel
            )
            result.onSuccess { resp ->
                if (resp?.isOperateAsync.isTrue()) {
                    // 开启异步查询操作
                    val payInfo = OfflinePayInfo(
                        paymentRecordId = resp?.paymentRecordId ?: "",
                        paymentChannel = paymentChannel,
                        paymentSubChannel = paymentSubChannel
                    )
                    // When checkPayInfo returns true, this flow stops here. No cancel callback is
                    // set, no polling starts and neither callback runs.
                    if (
                        runIfCurrentEpoch(remainPreauthBefore, info = payInfo)
                    ) return@launch
                    barTabAmount.value = amount
                    cancelCallback = payInfo
                    // Async authorisation: the outcome arrives through polling on the payment
                    // record id, which is empty when the response has none. success or error runs
                    // from there.
                    queryOfflinePayResult(
                        paymentId = resp?.paymentRecordId ?: "",
                        payEpoch = remainPreauthBefore,
                        onSuccess = success,
                        onError = error
                    )
                } else {
                    // Synchronous completion. When the epoch check fails, the result is dropped
                    // and neither callback runs.
                    if (isPayEpochValid(remainPreauthBefore)) {
                        barTabAmount.value = amount
                        resetPayState()
                        success.invoke()
                    }
                }
            }

            result.onFailure {
                // Failures go through the same epoch check, so a stale failure never shows a
                // toast.
                if (isPayEpochValid(remainPreauthBefore)) {
                    resetPayState()
                    error.invoke(it)
                }
            }
        }
    }
    // 获取购物车中的菜品ID列表
    fun getCartDishIds(): List<String> {
        // One id per cart entry, in cart order. A dish added as several entries appears several
        // times.
        return cartItems.map { it.dishModel.id }
    }
    fun startPaxPreAuth(
        context: Context,
        amount: Long,
        tradeNo: String,
        onResult: () -> Unit
    ) {
        viewModelScope.launch {
            ordering.value = false
            // Raised before the terminal lookup here, so that exit must clear it itself.
            submitState.value = true

            val ecrConfig = shopRepository.getPaymentTerminalConfig() ?: run {
                ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
                submitState.value = false
                return@launch
            }

            // Falls back to an empty path when no external cache directory is available.
            shopCartState.initLogSetting(context.externalCacheDir?.path ?: "")
            shopCartState.setTcpSetting(ecrConfig.ip, ecrConfig.port)
            // An existing order detail supplies the bar-tab id. Without one, the remark field is
            // used. The result is carried in customerName.
            val remark =
                if (getOrderDetailState().value == null) barTabIdFallback ?: ""
                else orderDetailState.value?.bar_tab_id ?: ""
            shopCartState.prepareRequest(context)
                .onSuccess { result ->
                    setPaxPayingModel(
                        PaxEcrPayingModel(
                            reqAmount = amount,
                            deviceSn = result.sn,
                            deviceName = ecrConfig.name,
                            deviceIp = ecrConfig.ip,
                            customerName = remark,  //存储聚合接口的bar_tab_id
                            remainPreauth = tradeNo,
                            onResult = { onResult() }
                        )
                    )
                    // The paying model must be set before the flow starts.
                    startPaymentFlow(context, false)
                }
                .onFailure { event ->
                    submitState.value = false
                    // Only a PaxException carries a message for the user. Any other error shows
                    // the generic failure text.
                    if (event is PaxException) {
                        ToastHelper.showInfoText(
                            event.msg ?: StringUtils.getString(R.string.common_fail)
                        )
                    } else {
                        ToastHelper.showInfoText(
                            StringUtils.getString(R.string.common_fail)
                        )
                    }

                    // Resets the prepared request on failure, after the submitting flag has been
                    // cleared.
                    shopCartState.resetRequest(context)
                }
        }
    }
    // 设置分类数据
    @JvmName("setCategoriesFn")
    fun setCategories(list: List<NewDishCategoryEntity>) {
        // Replaces the whole list: clear first, then copy the given items in.
        viewModelScope.launch {
            categories.clear()
            categories.addAll(list)
        }
    }

    // ---- from OrderBaseViewModel.14.kt ----
  var extraOptionsDialogVisible: MutableState<Boolean> = mutableStateOf(false)
  val checkoutLoading: MutableState<Boolean> = mutableStateOf(false)
  val checkoutSuccess: MutableState<Boolean> = mutableStateOf(false)
  val barTabName: MutableState<String> = mutableStateOf("")
  val preAuthDialogVisible: MutableState<Boolean> = mutableStateOf(false)
  val preAuthLoading: MutableState<Boolean> = mutableStateOf(false)
  /**
   * 加载店铺版本信息
   */
  fun loadShopVersion() {
    viewModelScope.launch {
      // Both flags are cleared first so that a result from an earlier load does not remain set.
      customerSession.loadingFlag().value = false
      customerSession.expiredFlag().value = false

      customerSession.shopInfo().value = ShopUtil.getShopInfo(shopRepository)
      val shopVersion = ShopUtil.getShopVersion(shopRepository)

      if (shopVersion != null) {
        val earliestExpired = try {
          // minBy throws NoSuchElementException when items is empty. The catch turns that into a
          // null earliest item.
          shopVersion.items.minBy { it.expire_at }
        } catch (e: NoSuchElementException) {
          null
        }

        // Times are in milliseconds. For example, an item expiring 3 days after the start of today
        // gives 259_200_000, and 259_200_000 / 86_400_000 = 3 left days. With no earliest item,
        // the expiry counts as 0.
        val expiredTipDay = (earliestExpired?.expire_at?.toLong() ?: 0L) - TimeFormatter.startOfToday()
        // An "expired" status forces -1, which enters the expired branch. Integer division then
        // stores 0 left days.
        val expiredDay = if (earliestExpired?.status == "expired") -1L else expiredTipDay
        customerSession.versionName().value = earliestExpired?.version_name.orEmpty()
        customerSession.leftDays().value =
          expiredDay / (1000 * 60 * 60 * 24)

        /**
         * 判断当前版本是否快要过期
         */
        val expiredConfigModel: ExpiredConfigModel? =
          ExpirationReminders.getReminderAt(2)


        if (expiredDay < 0L) { //已过期
          val defaultLeftDaysLimit = expiredConfigModel?.left_expiration_days ?: 0
          customerSession.expiredFlag().value = true
          // Without a reminder config the limit is 0, so the flag is set only when left days are 0
          // or fewer.
          if (customerSession.leftDays().value <= defaultLeftDaysLimit) {
            customerSession.loadingFlag().value = true
          }
        }
      }
    }
  }
  /**
   * 按预授权支付方式开始预授权
   */
  fun startPreAuth(context: Context, preAuthAmount: Long, srcEvent: String, onPreAuthSuccess: () -> Unit) {
    // A null setting or an unlisted method falls through to the timed payment path.
    when (barTabSetting.value?.pre_auth_payment_method) {
      "ipos_pays" -> startIPosPaysPreAuth(context, preAuthAmount, onPreAuthSuccess)
      "sunbay", "stripe" -> startStripePreAuth(context, onPreAuthSuccess, preAuthAmount)
      else -> startTimedPayment(context, preAuthAmount, srcEvent, onPreAuthSuccess)
    }
  }
  /**
   * 加载默认的菜品展示状态
   */
  fun loadDishDisplaySetting() {
    viewModelScope.launch {
      setDishSetting(
        DataCacheUtil.fetchDishDisplaySetting(dishRepository, ShopUtil.getShopId(shopRepository))
      )
    }
  }
  fun startPaymentFlow(context: Context, isAutoPay: Boolean) {
    viewModelScope.launch {
      PreAuthPaxEcrPayingCoroutine(isAutoPay, this@OrderBaseViewModel, context)
        .run()  // runs the pre-auth (the constructor alone does nothing)
    }
  }
  /**
   * Equality and hash code cover all three fields, in the same order.
   */
  class OfflinePayInfo(
    private val paymentRecordId: String,
    private val paymentChannel: String,
    private val paymentSubChannel: String,
  ) {
    fun getPaymentRecordId(): String {
      return paymentRecordId
    }

    fun getPaymentChannel(): String {
      return paymentChannel
    }

    fun getPaymentSubChannel(): String {
      return paymentSubChannel
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is OfflinePayInfo) return false

      if (this.paymentRecordId != other.paymentRecordId) return false
      if (this.paymentChannel != other.paymentChannel) return false
      if (this.paymentSubChannel != other.paymentSubChannel) return false

      return true
    }

    override fun hashCode(): Int {
      var result = paymentRecordId.hashCode()
      result = 31 * result + paymentChannel.hashCode()
      result = 31 * result + paymentSubChannel.hashCode()
      return result
    }

    override fun toString(): String {
      return "OfflinePayInfo(paymentRecordId=$paymentRecordId, paymentChannel=$paymentChannel, paymentSubChannel=$paymentSubChannel)"
    }
  }
  fun startStripePreAuth(context: Context, onPreAuthSuccess: () -> Unit, preAuthAmount: Long) {
    viewModelScope.launch {
      val terminal = shopRepository.getPaymentTerminalConfig()
      if (terminal == null) {
        ToastHelper.showFailureIcon(R.string.payment_terminal_no_terminal)
        return@launch
      }
      preAuthInProgress = false
      getOrdering().value = true

      // Ordering is already true at this point, so a null count must reset it before returning.
      val pendingCount = startPayment() ?: run {
        ordering.value = false
        return@launch
      }

      val onSuccess = PreAuthSuccessHandler(this@OrderBaseViewModel, context, preAuthAmount, onPreAuthSuccess)
      val onFailure = PreAuthFailureHandler(this@OrderBaseViewModel, context, preAuthAmount, onPreAuthSuccess)

      barTabRepository.barTabPreAuthOperate(
        ShopUtil.getShopId(shopRepository),
        barTabIdFallback ?: "",
        preAuthOperateType = "auth",
        preAuthAmount = preAuthAmount,
        ip = terminal.ip, deviceType = terminal.name
      ).onSuccess { result ->
        /**
         * 保存预授权的 Amount 信息
         */
        getBarTabAmount().value = preAuthAmount
        //判断是否是异步操作
        if (result?.isOperateAsync().orFalse()) {
          // A missing record id becomes an empty string.
          val offlinePayInfo = OfflinePayInfo(result?.paymentRecordId ?: "", "stripe", "pos")

          // When checkPayInfo returns true, no cancel callback or retry is set up.
          if (checkPayInfo(pendingCount, offlinePayInfo)) return@onSuccess
          getBarTabAmount().value = preAuthAmount
          cancelCallback = offlinePayInfo
          queryOfflinePayResult(
            result?.paymentRecordId ?: "", pendingCount, onSuccess, onFailure
          )
        } else {
          //不是异步操作
          if (isPayEpochValid(pendingCount)) {
            getBarTabAmount().value = preAuthAmount
            resetPayState()
            onSuccess.invoke()
          }
        }
      }.onFailure {
        if (isPayEpochValid(pendingCount)) {
          resetPayState()
          onFailure.invoke(it)
        }
      }
    }
  }
  abstract fun onPaymentReset()

    /** Resets what the screens show about the current order; the order screens add their own parts. */
    open fun resetOrderInfo() {}

    /** Redraws the customer display for the current order; the order screens that drive it override this. */
    open fun refreshScreen2() {}

    /** Loads the shop's dishes again (initPage): the order detail's page opens with it, and payments end with it. */
    open fun loadOrderDetail() = initPage()

    // Members under the names the split parts call them by (see also OrderBaseViewModelAliases.kt).

    /** The id of the first needing group loaded; stored in selectedNeedingId. */
    fun getTipAmount(): MutableState<String> = selectedNeedingId

    fun setDishCategories(categories: List<NewDishCategoryEntity>) = DishCategoryListLoader(categories, this).load()

    @JvmName("setDishListFn")
    fun setDishList(dishList: List<DishModelEntity>) = getDishList(dishList)

    /** A gift card's cart line is its card number (addGiftCardDish and the gift card page's cart check read it as the dish id). */
    @JvmName("toDishModelEntityExt")
    fun GiftCardInfoModel.toDishModelEntity(): DishModelEntity = toDishModelEntity(this).also { it.id = card_number }

    /** Holds the class-level helpers of OrderBaseViewModelAliases.kt. */
    companion object

    // ---- names the merged parts and the order screens use, pointed at the merged members ----
    /** Starts the pre-auth again with a paying model's event and success callback (which gets the terminal's answer). */
    fun startPreAuth(context: Context, preAuthAmount: Long, srcEvent: String?, onSuccess: ((PaxSiPayResponseModel) -> Unit)?, unit: Unit = Unit) =
        startPreAuth(context, preAuthAmount, srcEvent.orEmpty()) { onSuccess?.invoke(paxPayingModel.result ?: PaxSiPayResponseModel()) }

    /** The dish display settings chosen: kept and applied to the dish list. */
    fun updateDishDisplay(setting: DishSettingModel?) {
        setDishSetting(setting)
        viewModelScope.launch {
            AppCache.saveString(Utils.getApp(), "preference_key_dishes_filter_status", GsonUtils.toJson(setting))
        }
        getDishesInfoList(DishRequestSourceType.JustDb, false)
    }

    /** Whether the weighing panel shows on the order screens. */
    fun updateShowWeighingModule(show: Boolean) {
        ElectronicScaleState.showWeighingModule.value = show
    }

    @JvmName("setRefundInProgressFn")
    fun setRefundInProgress(inProgress: Boolean) {
        refundInProgress = inProgress
    }

    /** The order in progress is dropped: the cart empties. */
    fun resetOrder() = reset()

    /** Opens the dish search panel. */
    fun openSearch() {
        searchOrderVisible.value = true
    }

    /** The dish display settings panel is shown. */
    val extraPanelVisible = mutableStateOf(false)

    /** The checkout prompt shown after an order is placed by a user who may check out. */
    val shopVersionShown = mutableStateOf(false)

    /** Reads the dish list again (stored dishes first, then the server's). */
    fun getDishesInfoList() = getDishesInfoList(DishRequestSourceType.DbThenNet, false)

    fun setLoading(isLoading: Boolean) {
        this.loading.value = isLoading
    }

    @JvmName("setRefreshingFn")
    fun setRefreshing(isRefreshing: Boolean) {
        this.refreshing = isRefreshing
    }

    /** Reloads the dishes from the server (isForce: with the loading shown). */
    fun forceUpdateDishData(isForce: Boolean) = forceUpdateDishDataFromNet(isForce)

    /** While the dish list is locked (the cashier is picking a dish), update notices leave it alone. */
    val dishListLocked = mutableStateOf(false)

    fun isDishListLocked(): Boolean = dishListLocked.value

    /** The server has a newer dish list (shown as the update notice). */
    fun setDishListNeedUpdate(needUpdate: Boolean) = setLoading(needUpdate)

    fun setDishListUpdating(updating: Boolean) = setRefreshing(updating)

    fun refreshDishList(isForce: Boolean) = forceUpdateDishData(isForce)

    /** The selected dish's option groups (its own and the shop-wide ones added to the cart line). */
    val selectedOptionExtras: MutableList<ExtraModel>
        get() = currentCartItem.value?.let { it.dishModel.modifierAddOnsOptionList() + it.otherExtraOptionList }.orEmpty().toMutableList()

    /** The selected dish's needing (add-on) groups. */
    val needingExtras: MutableList<ExtraModel>
        get() = currentCartItem.value?.let { it.dishModel.modifierAddOnsNeedingList() + it.otherExtraNeedingList }.orEmpty().toMutableList()

    /** The title state of the needing page (getTipAmount). */
    @get:JvmName("tipAmountState")
    val tipAmount: MutableState<String> get() = getTipAmount()

    /** The gift card line being modified or reloaded on the gift card screen. */
    var modifyingGiftCardItem: ShopCartModel? = null

    @JvmName("setModifyingGiftCardItemFn")
    fun setModifyingGiftCardItem(item: ShopCartModel?) {
        modifyingGiftCardItem = item
    }

    fun currentCartItems(): SnapshotStateList<ShopCartModel> = cartItems

    @JvmName("setCurrentCartFn")
    fun setCurrentCart(cart: ShopCartModel) = setCurrentCartItem(cart)

    /**
     * A cart line for re-ordering [entity] as it was ordered before: the SKU at [skuIndex], the
     * take-away flag, the picked options / needings (value id to quantity), the weight ([remark] of a
     * weighed dish), the seat ([cartName]) and the open price ([tag]).
     */
    fun getReOrderShopCart(
        entity: DishModelEntity,
        skuIndex: Int = 0,
        remark: String? = null,
        isTakeaway: Boolean? = null,
        cartName: String? = null,
        tag: String? = null,
        extraOptions: List<Pair<String, Int>>? = null,
        extraNeedings: List<Pair<String, Int>>? = null,
    ): ShopCartModel = buildShopCart(
        selectedDish = entity,
        selectAttributeIndex = skuIndex,
        isTakeAway = isTakeaway,
        weight = if (entity.is_weight_dishes == true) remark else null,
        openPrice = tag?.takeIf { it.isNotEmpty() },
        selectExtraOption = extraOptions,
        selectExtraNeeding = extraNeedings,
    ).also { cart -> cartName?.let { cart.seatNumber = it } }
    /** The bar tab id this order is opened under (barTabIdFallback), null when none. */
    var remark: String?
        get() = barTabIdFallback
        set(value) {
            barTabIdFallback = value
        }
    /** What the customer screen shows of the order (table, bar tab, type, dual pricing). */
    val resourceProvider = OrderResourceProvider()
    /** The weight input dialog's calculator (the weight calculator applyWeightInput fills). */
    val weightCalculatorState: MutableState<CalculatorInputModel> get() = calculatorState4
    /** The weight input dialog is shown (the weight field's tap sets refundInProgress). */
    val isPreAuthDone: Boolean get() = refundInProgress
    /** The leave-the-order confirm dialog is shown. */
    @get:JvmName("cancelEnabledState")
    val cancelEnabled: MutableState<Boolean> get() = isCancelEnabled
    @get:JvmName("orderDetailStateValue")
    val orderDetailState: MutableState<OrderDetailModel?> get() = getOrderDetailState()
    @get:JvmName("editingCartSnapshotValue")
    val editingCartSnapshot: ShopCartModel? get() = getEditingCartSnapshot()
    @get:JvmName("selectedSeatState")
    val selectedSeat: MutableState<String> get() = getSelectedSeat()
    @get:JvmName("dishListLoadedState")
    val dishListLoaded: MutableState<Boolean> get() = getDishListLoaded()
    @get:JvmName("paymentTipsState")
    val paymentTips: MutableState<PaymentSuccessDialogTipsModel?> get() = getPaymentTips()
    /** The payment (tender) dialog is shown. */
    @get:JvmName("paymentDialogShownState")
    val paymentDialogShown: MutableState<Boolean> get() = isPaymentDialogShown
    /** The bar tab's pre-auth result dialog is shown. */
    val resultDialogVisible = mutableStateOf(false)
    /** The cancel-order confirm dialog is shown (the order's isCancelable, getPayButtonEnabled). */
    @get:JvmName("getPayButtonEnabledValue")
    val payButtonEnabled: MutableState<Boolean> get() = getPayButtonEnabled()
    /** The payment terminal's settings dialog is open. */
    val isSettingOpen = mutableStateOf(false)
    /** The loading text shown over the order screen; blank when nothing loads. */
    @get:JvmName("statusTextState")
    val statusText: MutableState<String> get() = getStatusText()
    /** The amount input of the bar tab pre-auth is shown. */
    val preAuthInProgress2 = mutableStateOf(false)
    /** The bar tab's name as typed in the rename dialog. */
    val barTabNote = mutableStateOf("")
    /** The order is a bar tab that needs a pre-auth before ordering. */
    @get:JvmName("preAuthRequiredState")
    val preAuthRequired: MutableState<Boolean> get() = isPreAuthRequired

    /** The dishes in the cart. */
    @JvmName("cartItemsList")
    fun getCartItems(): SnapshotStateList<ShopCartModel> = cartItems

    /** The pre-auth prompt shown before the extra options / confirm dialogs. */
    fun getPreAuthVisible(): MutableState<Boolean> = extraOptionsDialogVisible
    /** A new order starts with an empty cart. */
    open fun initOrderState() = reset()

    /** Loads the shop's dish categories and dishes (local first, the network when none are stored). */
    fun refreshOrderData() = initPage()

    /** The dish whose code contains [code] (findDishByCode). */
    fun getDishByCode(code: String): DishModelEntity? = findDishByCode(code)

    /** Adds a scanned [dish] to the cart (selectorDishOnClick), whatever category or search the dish list shows. */
    suspend fun selectDishOnClick(viewModel: OrderBaseViewModel, dish: DishModelEntity) = selectorDishOnClick(viewModel, dish)
    /** The order's diners (getTabCount). */
    @get:JvmName("tabCountState")
    val tabCount: MutableState<Int?> get() = getTabCount()
    /** The result dialog of cancelling the bar tab's pre-auths. */
    val preAuthResult: MutableState<PreAuthResultDialogDataModel?> get() = barTabPreAuthResult
    /** The terminal gave no answer: the retry-or-complete dialog is shown. */
    @get:JvmName("autoPayStateValue")
    val autoPayState: MutableState<Boolean> get() = isAutoPay
    /** The bar tab's status ("none" once its pre-auths are cancelled). */
    val barTabStatus: MutableState<String> get() = barTabStatusState
    /** The bar tab's pre-authorised amount. */
    val authorizedAmount: MutableState<Long> get() = barTabAmount
    /** What runs after the pre-auth cancel result is confirmed (none: the order's cancel is offered). */
    val uiEventFlow: (() -> Unit)? get() = pendingCallback
    /** Cancels the bar tab's order while it has no dishes (and leaves the page). */
    fun cancelOrder(activity: Activity?) = cancelBarTabEmptyOrder(activity)

}

/*
 * Merge record: the declarations below stood in the split files of this class (named above each
 * group). The merged class keeps one declaration of each name, so these repeats, with the types and
 * initial values the parts gave them, are kept here for reference and compile as a comment.
 *
 * OrderBaseViewModel.2.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.bar_tab.repository.BarTabRepository
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.dish.model.DishSettingModel
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.export_db.entity.ExtraModel
    import com.fensaren.export_db.entity.ExtraNeedingValue
    import com.fensaren.export_db.entity.NewDishCategoryEntity
    import com.fensaren.export_db.entity.modifierAddOnsOptionList
    import com.fensaren.module_order.common.model.ShopCartModel
    import com.fensaren.module_order.common.view.CalculatorInputModel
    import app.swiperefresh.h_2
    abstract class OrderBaseViewModel(
    private var deJaVooManager: DeJaVooManager,
    private val barTabRepository: BarTabRepository,
    private val dishRepository: DishRepository,
    private val checkoutRepository: CheckoutRepository
    ) : ViewModel(),DefaultLifecycleObserver {
    enum class PayState { IDLE, PAYING, CANCELLING }
    private var payState = PayState.IDLE
    private val stateLock  = Any()
    private var isPreAuthPending = false
    private var cancelPending = false
    protected val errorHandler = lazy { CoroutineExceptionHandler { _, _ -> } }
    var isRefreshing by mutableStateOf(false)
    private var stateStore = h_2(false)
    private var loadingDishes by mutableStateOf(false)
    val isError = mutableStateOf(false)
    val errorMessage2 = mutableStateOf("")
    var dialogVisible2 = mutableStateOf(false)
    var saleNumText = mutableStateOf("1")
    private var allDishes: MutableList<DishModelEntity> = mutableListOf()
    private var dishListState: SnapshotStateList<DishModelEntity> = mutableStateListOf()
    val currentTab  = mutableStateOf(0)
    var extraList: SnapshotStateList<ExtraModel> = mutableStateListOf()
    var extraModels: SnapshotStateList<ExtraModel> = mutableStateListOf()
    val errorMessage3 = mutableStateOf("")
    private val extraNameMap = mutableMapOf<Int, String>()
    private val extraOptionNameMap = mutableMapOf<Int, String>()
    val seatNumber = mutableStateOf(0) // 座位号
    val cancelReason = mutableStateOf("")
    private val isConfirmEnabled = mutableStateOf(false)
    var payDialogState = mutableStateOf(CalculatorInputModel())
    var cancelDialogState = mutableStateOf(CalculatorInputModel())
    var errorDialogState = mutableStateOf(CalculatorInputModel())
    lateinit var dishSetting: DishSettingModel
    private var loadJob: Job? = null
    private val isCancelEnabled = mutableStateOf(false) // 取消按钮是否可点击
    private val isSplitEnabled = mutableStateOf(false)
    private val isDishListLoading = mutableStateOf(true)
    val totalPrice = getTotalPrice(cartList)
    val shopId = ShopUtil.getShopId2(shopRepository)
 * OrderBaseViewModel.3.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.export_db.entity.NewDishCategoryEntity
    import com.fensaren.module_order.common.model.ExtraOptions
    import com.fensaren.module_order.common.model.ShopCartModel
    import com.fensaren.module_order.common.view.CalculatorInputModel
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    enum class PayState { IDLE, PAYING, CANCELLING }
    var payState = PayState.IDLE
    var barTabIdFallback: String? = null
    private val categories = mutableStateListOf<NewDishCategoryEntity>()
    var dialogVisible = mutableStateOf(false)
    val dialogVisible2 = mutableStateOf(true)
    var allDishes: List<DishModelEntity> =
    var dishes: List<DishModelEntity> = emptyList()
    private var extraOptionsByDish = mutableMapOf<String, SnapshotStateList<ExtraOptions>>()
    val dishQuantities = mutableStateMapOf<String, Int>()
    val coroutineHelper by lazy { CoroutineHelper() }
    private var dialogState = mutableStateOf(CalculatorInputModel())
    private var cartDialogState = mutableStateOf(CalculatorInputModel())
    val failedDishes: MutableList<FailedDishesItems> = mutableStateListOf()
    val isRefreshing = mutableStateOf(true)
    private var deJaVooManager = DeJaVooManager(Utils.getApp())
    private val userRepository: UserRepository = KoinJavaComponent.get(UserRepository::class.java)
    private val checkoutRepository: CheckoutRepository = KoinJavaComponent.get(CheckoutRepository::class.java)
    val cancelReason = mutableStateOf<String?>(null)
    private val cartDialogVisible = mutableStateOf(false)
    val amountCents = mutableStateOf(0L)
 * OrderBaseViewModel.4.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.dish.model.DishSettingModel
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.data.shop.constant.DishRequestSourceType
    import com.fensaren.export_db.entity.NewDishCategoryEntity
    import com.fensaren.export_db.entity.getSalePrice
    import com.fensaren.export_db.entity.modifierAddOnsNeedingList
    import com.fensaren.export_db.entity.modifierAddOnsOptionList
    import com.fensaren.module_order.common.model.ShopCartModel
    import com.fensaren.module_order.common.view.CalculatorInputModel
    import app.swiperefresh.SwipeRefreshState
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    abstract val shopRepository: ShopRepository
    abstract val checkoutRepository: CheckoutRepository
    abstract val categories: SnapshotStateList<NewDishCategoryEntity>
    private lateinit var dishes: List<DishModelEntity>
    abstract val dishQuantities: SnapshotStateMap<String, Int>
    private lateinit var cartItems: SnapshotStateList<ShopCartModel>
    lateinit var itemCount: MutableState<Int>
    lateinit var saleNumText: MutableState<String>
    abstract val amountCents: MutableState<Long>
    abstract val barTabSetting: MutableState<Boolean>
    abstract val seatNumber: MutableState<Int>
    abstract val paymentSuccessDialog: MutableState<PaymentSuccessDialogTipsModel>
    lateinit var barTabAmount: MutableState<Long>
    lateinit var errorMessage2: MutableState<String>
    abstract val deJaVooStatus: MutableState<String>
    abstract val confirmDialogVisible: MutableState<Boolean>
    lateinit var payState: PayState
    private lateinit var deJaVooManager: DeJaVooManager
    var barTabIdFallback: String? = null
    lateinit var dialogVisible2: MutableState<Boolean>
    lateinit var errorMessage3: MutableState<String>
    abstract val calcState: MutableState<Any?>
    lateinit var errorDialogState: MutableState<CalculatorInputModel>
    lateinit var coroutineScope: SwipeRefreshState
    private var dishSetting: DishSettingModel? = null
    var loadJob: Job? = null
    enum class PayState {
    IDLE,
 * OrderBaseViewModel.5.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.export_db.entity.DishModelEntity
    import com.fensaren.export_db.entity.ExtraModel
    import com.fensaren.export_db.entity.ExtraNeedingValue
    import com.fensaren.export_db.entity.NewDishCategoryEntity
    import com.fensaren.module_order.common.model.ExtraOptions
    import ext.orFalse
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    private var loadJob: Job? = null
    private var deJaVooManager: DeJaVooManager? = null
    private val checkoutRepository: CheckoutRepository = CheckoutRepository()
    var extraList: SnapshotStateList<ExtraModel> = mutableStateListOf()
    var extraOptionsMap: MutableMap<String, SnapshotStateList<ExtraOptions>> = mutableMapOf()
    val dialogState: MutableState<Any?> = mutableStateOf(null)
    IDLE,
    val checkoutResult = checkoutRepository.queryOfflinePayResult(paymentId, ShopUtil.getShopId2(shopRepository))
    val pendingCount = getPendingCount() ?: run {
    val handleSuccess: () -> Unit = { onBarTabPreAuthSuccess(model, context) }
    val handleFailure: (Throwable) -> Unit = { error -> onBarTabPreAuthFailure(model, context, error) }
 * OrderBaseViewModel.6.kt:
    import androidx.compose.runtime.snapshots.SnapshotStateList
    import androidx.compose.runtime.snapshots.SnapshotStateMap
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.bar_tab.model.BarTabSettingModel
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.export_db.entity.DishModelEntity
    import com.fensaren.export_db.entity.ExtraModel
    import com.fensaren.export_db.entity.ExtraNeedingValue
    import com.fensaren.export_db.entity.NewDishCategoryEntity
    import com.fensaren.export_db.entity.modifierAddOnsNeedingList
    import com.fensaren.export_db.entity.modifierAddOnsOptionList
    import com.fensaren.module_order.common.model.ShopCartModel
    import java.util.concurrent.atomic.AtomicInteger
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    private lateinit var currentShopCart: ShopCartModel
    private var isProcessing = false
    private lateinit var deJaVooManager: DeJaVooManager
    private lateinit var checkoutRepository: CheckoutRepository
    private lateinit var categoryList: SnapshotStateList<NewDishCategoryEntity>
    private lateinit var showDishList: MutableState<Boolean>
    private lateinit var searchText: MutableState<String>
    private lateinit var dishListState: SnapshotStateList<DishModelEntity>
    private lateinit var seatCount: MutableState<Int>
    private lateinit var selectedNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>>
    private lateinit var errorMessage: MutableState<String>
    private lateinit var dishQuantities: SnapshotStateMap<String, Int>
    private lateinit var cartItems: SnapshotStateList<ShopCartModel>
    private lateinit var guestCount: MutableState<Int?>
    private lateinit var isSubmitting: MutableState<Boolean>
    private lateinit var loadState: MutableState<LoadState>
    private lateinit var showPayDialog: MutableState<Boolean>
    private lateinit var showCancelDialog: MutableState<Boolean>
    private lateinit var selectedCartItem: MutableState<ShopCartModel?>
    private lateinit var saleNumText: MutableState<String>
    private lateinit var showTipDialog: MutableState<Boolean>
    private lateinit var tipText: MutableState<String>
    private lateinit var tipAmountCents: MutableState<Long>
    private lateinit var displayPrice: MutableState<String>
    private var loadJob: Job? = null
    private lateinit var customerSession: ExpiredTipState
    private lateinit var attributeText: MutableState<String>
    private lateinit var barTabSetting: MutableState<Boolean>
    private lateinit var seatNumber: MutableState<Int?>
    private lateinit var orderSaver: OrderDetailState
    private lateinit var orderDetail: MutableState<OrderDetailModel>
    private lateinit var tipSetting: MutableState<BarTabSettingModel>
    private lateinit var isAutoPay: MutableState<Boolean>
    private lateinit var isPayEnabled: MutableState<Boolean>
    private lateinit var cashierName: MutableState<String>
    private lateinit var preAuthItems: List<PreAuthListItemModel>
    private lateinit var isPreAuthLoading: MutableState<Boolean>
    private lateinit var preAuthMessage: MutableState<String>
    private lateinit var isDeJaVooConnectedState: MutableState<Boolean>
    private lateinit var showPreAuthDialog: MutableState<Boolean>
    private lateinit var payResultState: MutableState<Any?>
    private lateinit var cancelResultState: MutableState<Any?>
    private var payState: PayState = PayState.IDLE
    private lateinit var extraList: SnapshotStateList<ExtraModel>
    private lateinit var extraModels: SnapshotStateList<ExtraModel>
    enum class PayState {
    IDLE, PAYING, CANCELLING
    private val stateLock = Any()
    private val requestCounter = AtomicInteger(0)
    private var cancelPending = false
 * OrderBaseViewModel.7.kt:
    package com.fensaren.module_order.common.view_model
    import androidx.compose.runtime.snapshots.SnapshotStateList
    import androidx.compose.runtime.snapshots.SnapshotStateMap
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.export_db.entity.DishModelEntity
    import com.fensaren.export_db.entity.ExtraNeedingValue
    import com.fensaren.export_db.entity.NewDishCategoryEntity
    import com.fensaren.module_order.common.model.ExtraOptions
    import com.fensaren.module_order.common.model.ShopCartModel
    import com.fensaren.module_order.common.view.CalculatorInputModel
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    var deJaVooManager: DeJaVooManager? = null
    lateinit var shopRepository: ShopRepository
    lateinit var checkoutRepository: CheckoutRepository
    lateinit var categories: SnapshotStateList<NewDishCategoryEntity>
    lateinit var uiState: MutableState<*>
    lateinit var visibleState: MutableState<Boolean>
    lateinit var textState: MutableState<String>
    lateinit var dishes: List<DishModelEntity>
    lateinit var extraNamesById: Map<Int, String>
    lateinit var extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>>
    lateinit var extraOptionsByDish: Map<String, SnapshotStateList<ExtraOptions>>
    lateinit var dishQuantities2: SnapshotStateMap<String, Int>
    lateinit var cartItemsOld: SnapshotStateList<ShopCartModel>
    lateinit var enabledState: MutableState<Boolean>
    lateinit var selectedState: MutableState<Boolean>
    lateinit var barTabId: MutableState<String>
    lateinit var checkedState: MutableState<Boolean>
    lateinit var inputState: MutableState<*>
    lateinit var resultState: MutableState<*>
    lateinit var statusState: MutableState<*>
    lateinit var payDialogState: MutableState<CalculatorInputModel>
    lateinit var cancelDialogState: MutableState<CalculatorInputModel>
    lateinit var errorDialogState: MutableState<CalculatorInputModel>
    lateinit var payState: PayState
    enum class PayState {
    IDLE, PAYING, CANCELLING
    val shopId = ShopUtil.getShopId2(shopRepository)
 * OrderBaseViewModel.8.kt:
    package com.fensaren.module_order.common.view_model
    import androidx.compose.runtime.snapshots.SnapshotStateList
    import androidx.compose.runtime.snapshots.SnapshotStateMap
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.bar_tab.repository.BarTabRepository
    import com.fensaren.data.dish.model.DishSettingModel
    import com.fensaren.data.order.model.confirm.FailedDishesItems
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.data.shop.model.GiftCardSetting
    import com.fensaren.export_db.entity.DishModelEntity
    import com.fensaren.export_db.entity.ExtraModel
    import com.fensaren.export_db.entity.ExtraNeedingValue
    import com.fensaren.export_db.entity.modifierAddOnsNeedingList
    import com.fensaren.export_db.entity.modifierAddOnsOptionList
    import com.fensaren.module_order.common.model.ShopCartModel
    import com.fensaren.module_order.common.view.CalculatorInputModel
    import app.common.util.NumberParser
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    abstract var cartItems: SnapshotStateList<ShopCartModel>
    abstract val shopRepository: ShopRepository
    abstract val barTabRepository: BarTabRepository
    abstract val confirmVisible: MutableState<Boolean>
    abstract val failedDishes: List<FailedDishesItems>
    abstract var saleNumText: MutableState<String>
    abstract val amountCents: MutableState<Long>
    abstract val barTabSetting: MutableState<Boolean>
    abstract val seatNumber: MutableState<Int>
    abstract var orderDetail: MutableState<OrderDetailModel?>
    abstract var editingState: MutableState<Boolean>
    abstract var paxPayingModel: PaxEcrPayingModel?
    abstract var barTabAmount: MutableState<Long>
    abstract var barTabStatusState: MutableState<String>
    abstract var barTabIdFallback: String?
    abstract val cancelDialogVisible: MutableState<Boolean>
    abstract val barTabPreAuthResult: MutableState<PreAuthResultDialogDataModel?>
    abstract val isBarTabSettled: MutableState<Boolean>
    abstract val isBarTabOrderConfirmed: MutableState<Boolean>
    abstract val dishQuantities: SnapshotStateMap<String, Int>
    var dishSetting: DishSettingModel? = null
    var cancelPending = false
    var loadJob: Job? = null
    lateinit var calculatorState: MutableState<CalculatorInputModel>
    lateinit var deJaVooManager: DeJaVooManager
    enum class PayState {
    IDLE,       // 空闲，未支付
    private val stateLock = Any()
    private lateinit var payState: PayState
    lateinit var calculatorState2: MutableState<CalculatorInputModel>
    lateinit var dialogVisible2: MutableState<Boolean>
    lateinit var calculatorState4: MutableState<CalculatorInputModel>
    lateinit var extraList: SnapshotStateList<ExtraModel>
    lateinit var extraModels: SnapshotStateList<ExtraModel>
    abstract val extraOptionMap: SnapshotStateMap<String, List<ExtraNeedingValue>>
    abstract val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>>
    abstract val errorMessage3: MutableState<String>
    abstract val discountCode: MutableState<String>
    abstract val currentTab: MutableState<Int>
    abstract val selectedNeedingId: MutableState<String>
    abstract val giftCardSettingState: MutableState<GiftCardSetting?>
 * OrderBaseViewModel.9.kt:
    package com.fensaren.module_order.common.view_model
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.order.model.confirm.FailedDishesItems
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.data.shop.model.getDefaultSpecificationIndex
    import com.fensaren.data.shop.model.haveDefaultSpecification
    import com.fensaren.export_db.entity.DishModelEntity
    import com.fensaren.module_order.common.model.ShopCartModel
    abstract class OrderBaseViewModel(
    private val checkoutRepository: CheckoutRepository
    private val currentCartItem = mutableStateOf(ShopCartModel())
    var dialogVisible2 = mutableStateOf(false)
    private val errorVisible = mutableStateOf(false)
    private val selectedCategoryId = mutableStateOf("")
    private val cashierName = mutableStateOf("")
    private var _dejavooManager: DeJaVooManager? = null
    private var preAuthJob: Job? = null
    protected var payState: PayState = PayState.IDLE
    enum class PayState {
    IDLE,
    private val isRequestingCheckout = mutableStateOf(false)
    var loadJob: Job? = null
    private val failedDishes: MutableList<FailedDishesItems> = mutableListOf()
    val extraLoadState = mutableStateOf("")
 * OrderBaseViewModel.10.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import ext.BooleanUtils
    import kotlinx.coroutines.a2_2
    import app.swiperefresh.SwipeRefreshState
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    val categories: SnapshotStateList<NewDishCategoryEntity> = SnapshotStateList()
    var dishes: List<DishModelEntity> = emptyList() // 全部菜品
    var dishListState: SnapshotStateList<DishModelEntity> = mutableStateListOf()
    var cartItems: SnapshotStateList<ShopCartModel> = mutableStateListOf()
    val deJaVooStatus = mutableStateOf("")
    var preAuthJob: a2_2? = null
    val isCartVisible = mutableStateOf(false)
    var loadJob: a2_2? = null
    val shopRepository: ShopRepository = ShopRepository()
    var coroutineScope: SwipeRefreshState? = null
    var allDishes: MutableList<DishModelEntity> = mutableListOf()
    val cancelReason = mutableStateOf(false)
    val isFirstLoad = mutableStateOf(true)
    val failedDishes: List<FailedDishesItems> = mutableListOf()
    var dialogVisible2: MutableState<Boolean>? = null
    var selectedDish: MutableState<DishesItem?>? = null
    val errorHandler: Lazy<Any> = lazy { PaxSiPayManager() }
    var extraList: SnapshotStateList<ExtraModel>? = null
    val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    var payDialogState: MutableState<CalculatorInputModel?>? = null
    var cancelDialogState: MutableState<CalculatorInputModel?>? = null
    val isPaymentDialogShown = mutableStateOf(false)
    var errorDialogState: MutableState<CalculatorInputModel?>? = null
    var errorMessage2: MutableState<String>? = null
    val errorMessage3 = mutableStateOf("")
    var cancelPending: Boolean = false
    var payState: PayState? = null
    IDLE,
 * OrderBaseViewModel.11.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.export_db.entity.ExtraNeedingValue
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    private var barTabIdFallback: String? = null
    private var onRetryCallback: (() -> Unit)? = null
    private var dishSetting: DishSettingModel? = null
    private var initialized = false
    private var loadJob: Job? = null
    lateinit var deJaVooManager: DeJaVooManager
    private var barTabPreAuthOperation: BarTabAfterIncreasePreAuthOperationModel? = null
    private var onDismissCallback: (() -> Unit)? = null
    private val categories: SnapshotStateList<NewDishCategoryEntity> = mutableStateListOf()
    private val pageLoading = mutableStateOf(false)
    private lateinit var dialogVisible: MutableState<Boolean>
    private val errorMessage = mutableStateOf("")
    private var dishes: List<DishModelEntity> = emptyList()
    private val extraOptionMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    private val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    private lateinit var amountText: MutableState<String>
    private val dishQuantities: SnapshotStateMap<String, Int> = mutableStateMapOf()
    private val itemCount = mutableStateOf(0)
    private lateinit var loadState: MutableState<LoadState>
    private lateinit var saleNumText: MutableState<String>
    private val dishDialogShownState = mutableStateOf(false)
    private val extraLoadState = mutableStateOf("")
    private val barTabAmount = mutableStateOf(0L)
    private val barTabId = mutableStateOf("")
    private val barTabSetting = mutableStateOf(false)
    private val seatNumber = mutableStateOf(0)
    private val alertVisible = mutableStateOf(false)
    private lateinit var barTabStatusState: MutableState<String>
    private val calcState = mutableStateOf(false)
    private val confirmDialogVisible = mutableStateOf(false)
    private val payDialogVisible = mutableStateOf(false)
    lateinit var payDialogState: MutableState<CalculatorInputModel>
    lateinit var errorDialogState: MutableState<CalculatorInputModel>
    private val requestCounter = AtomicInteger(0)
    val shopId = ShopUtil.getShopId2(shopRepository)
 * OrderBaseViewModel.12.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.export_db.entity.ExtraNeedingValue
    import com.fensaren.export_db.entity.modifierAddOnsNeedingList
    import com.fensaren.export_db.entity.modifierAddOnsOptionList
    import ext.isTrue
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    lateinit var errorMessage2: MutableState<String>
    var loading: Boolean by mutableStateOf(false)
    lateinit var errorMessage3: MutableState<String>
    lateinit var extraList: SnapshotStateList<ExtraModel>
    lateinit var extraModels: SnapshotStateList<ExtraModel>
    lateinit var discountCode: MutableState<String>
    lateinit var selectedNeedingId: MutableState<String>
    lateinit var customerName: MutableState<String>
    lateinit var currentCartItem: MutableState<ShopCartModel>
    lateinit var cartItems: SnapshotStateList<ShopCartModel>
    val groupedCarts: SnapshotStateMap<String, List<ShopCartModel>> by lazy { mutableStateMapOf() }
    var currentCart: ShopCartModel? = null
    lateinit var confirmVisible: MutableState<Boolean>
    lateinit var isCartVisible: MutableState<Boolean>
    lateinit var isCheckoutEnabled: MutableState<Boolean>
    lateinit var dishLoading: MutableState<Boolean>
    lateinit var errorVisible: MutableState<Boolean>
    lateinit var barTabId: MutableState<String>
    lateinit var attributeText: MutableState<String>
    lateinit var barTabSetting: MutableState<BarTabSettingModel?>
    lateinit var orderSaver: OrderDetailState
    lateinit var alertVisible: MutableState<Boolean>
    var onRetryCallback: () -> Unit = {}
    var isProcessing: Boolean = false
    var isPreAuthPending: Boolean = false
    var cancelCallback: OfflinePayInfo? = null
    lateinit var orderDetail: MutableState<OrderDetailModel?>
    lateinit var paxPayingModel: PaxEcrPayingModel
    lateinit var barTabAmount: MutableState<Long>
    lateinit var payState: PayState
    lateinit var stateLock: Any
    lateinit var barTabStatusState: MutableState<String>
    lateinit var preAuthItems: List<PreAuthListItemModel>
    lateinit var isDeJaVooConnected: MutableState<Boolean>
    var deJaVooManager: DeJaVooManager? = null
    lateinit var barTabPreAuthResult: MutableState<PreAuthResultDialogDataModel?>
    lateinit var isBarTabSettled: MutableState<Boolean>
    lateinit var confirmDialogVisible: MutableState<Boolean>
    lateinit var calcState: MutableState<Boolean>
    lateinit var isPaymentPending: MutableState<Boolean>
    lateinit var barTabCode: MutableState<String>
    lateinit var requestCounter: AtomicInteger
 * OrderBaseViewModel.13.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import com.fensaren.data.checkout.repository.CheckoutRepository
    import com.fensaren.data.pay.dejavoo.manager.DeJaVooManager
    import com.fensaren.export_db.entity.ExtraNeedingValue
    import com.fensaren.export_db.entity.getSalePrice
    import com.fensaren.module_order.common.model.ShopCartModel
    import com.fensaren.module_order.common.model.tempShopCartModel
    import com.fensaren.module_order.common.view.CalculatorInputModel
    import ext.isTrue
    private var preAuthJob: Job? = null
    private lateinit var deJaVooManager: DeJaVooManager
    lateinit var onDismissCallback: () -> Unit
    val categories: SnapshotStateList<NewDishCategoryEntity> = mutableStateListOf()
    var calcState: MutableState<Boolean> = mutableStateOf(false)
    var allDishes: List<DishModelEntity> = emptyList()
    var dishes: List<DishModelEntity> = emptyList()
    val extraNeedingMap: SnapshotStateMap<String, List<ExtraNeedingValue>> = mutableStateMapOf()
    var extraModels: SnapshotStateList<ExtraModel> = mutableStateListOf()
    var cartItems: SnapshotStateList<ShopCartModel> = mutableStateListOf()
    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NONE)
    val editingState: MutableState<Boolean> = mutableStateOf(false)
    var selectedDish: MutableState<DishesItem?> = mutableStateOf(null)
    val errorMessage: MutableState<String> = mutableStateOf("")
    var cartVisibleState: MutableState<Boolean> = mutableStateOf(false)
    val pageLoading: MutableState<Boolean> = mutableStateOf(false)
    val dishDialogShownState: MutableState<Boolean> = mutableStateOf(false)
    var isFirstLoad by mutableStateOf(false)
    var isProcessing by mutableStateOf(false)
    var payDialogState: MutableState<CalculatorInputModel?> = mutableStateOf(null)
    var errorDialogState: MutableState<CalculatorInputModel?> = mutableStateOf(null)
    var isDialogShown by mutableStateOf(false)
    protected var payState: PayState = PayState.IDLE
    enum class PayState {
    IDLE,        // 初始态
    val remainPreauthBefore = getRemainPreauth() ?: run {
 * OrderBaseViewModel.14.kt:
    import androidx.lifecycle.DefaultLifecycleObserver
    import ext.orFalse
    abstract class OrderBaseViewModel : ViewModel(), DefaultLifecycleObserver {
    var barTabSetting: MutableState<BarTabSettingModel?> = mutableStateOf(null)
    val pendingCount = getPendingCount() ?: run {
    enum class PayState {
    var payState = PayState.IDLE
 */
