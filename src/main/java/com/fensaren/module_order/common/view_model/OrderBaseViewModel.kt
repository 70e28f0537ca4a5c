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
import navigation.PageEvents
import order.detail.state.OrderDetailState
import app.swiperefresh.h_2
import app.util.StringResources
import tips.ExpiredTipState
import app.common.util.ShopUtil

/**
 * Shared state holder for the order screens. It also implements DefaultLifecycleObserver, so it
 * can be added to a lifecycle.
 */
abstract class OrderBaseViewModel(
    protected val shopRepository: ShopRepository,
    protected val dishRepository: DishRepository,
    protected val barTabRepository: BarTabRepository,
    protected val userRepository: UserRepository,
    protected val checkoutRepository: CheckoutRepository
) : ViewModel(), DefaultLifecycleObserver {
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
    val categories = mutableStateListOf<NewDishCategoryEntity>()
    private var refreshing by mutableStateOf(false)
    private var refreshState = h_2(false)
    private var pageLoading by mutableStateOf(false)
    private var dialogVisible2 = mutableStateOf(false)
    private val errorMessage3 = mutableStateOf("")
    /**
     * These are plain lists. Reassigning them is not observed, unlike dishListState.
     */
    internal var allDishes: List<DishModelEntity> = ArrayList()
    internal var dishes: List<DishModelEntity> = ArrayList()
    internal var dishListState = mutableStateListOf<DishModelEntity>()
    private val currentTab = mutableStateOf(0)
    internal var extraList = mutableStateListOf<ExtraModel>()
    private val extraOptionMap = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    /**
     * Plain maps, not snapshot state. Edits here are invisible to composition.
     */
    internal val extraNamesById = mutableMapOf<Int, String>()
    internal var extraModels = mutableStateListOf<ExtraModel>()
    private val extraNeedingMap = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    internal val extraNameMap = mutableMapOf<Int, String>()
    private val discountCode = mutableStateOf("")
    private val selectedNeedingId = mutableStateOf("")
    private val customerName = mutableStateOf("")
    /**
     * The outer map is read-only and not observed. Only edits inside each SnapshotStateList
     * recompose, and adding a dish means assigning a new map.
     */
    internal var extraOptionsByDish: Map<String, SnapshotStateList<ExtraOptions>> = LinkedHashMap()
    private var errorMessage = mutableStateOf("")
    private var isDialogShown = mutableStateOf(false)
    private val dishQuantities = mutableStateMapOf<String, Int>()
    internal val currentCartItem = mutableStateOf<ShopCartModel?>(null)
    private var cartItems = mutableStateListOf<ShopCartModel>()
    /**
     * This holds a Lazy, not the instance. ShopCartStateMap is built on the first read of .value
     * and reused after that.
     */
    protected val coroutineHelper = lazy { ShopCartStateMap() }
    private val itemCount = mutableStateOf<Int?>(null)
    private val confirmVisible = mutableStateOf(false)
    private val isCartVisible = mutableStateOf(false)
    private val isCheckoutEnabled = mutableStateOf(false)
    private var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    private val isPaymentDialogShown = mutableStateOf(false)
    private val dialogVisible = mutableStateOf(false)
    private val dishLoading = mutableStateOf(false)
    private val errorVisible = mutableStateOf(false)
    private val cartVisibleState = mutableStateOf(false)
    internal val failedDishes = mutableListOf<FailedDishesItems>()
    private var pendingItem by mutableStateOf<Any?>(null)
    private var saleNumText = mutableStateOf("")
    private var selectedDish = mutableStateOf<DishesItem?>(null)
    private val addCustomerState = mutableStateOf(false)
    private val isPreAuthRequired = mutableStateOf(false)
    private val dishDialogShownState = mutableStateOf(false)
    /**
     * The text is resolved once, when the view model is created. A later change of language does
     * not update it.
     */
    private val extraLoadState = mutableStateOf(StringResources.getString(R.string.delivery_order_type_ready))
    private val amountCents = mutableStateOf<Long>(-1L)
    private val displayPrice = mutableStateOf<String>("")
    private val barTabId = mutableStateOf<String?>(null)
    private var customerSession = ExpiredTipState()
    internal val isDishListLoading = mutableStateOf(false)
    private val attributeText  = mutableStateOf("")
    private val barTabSetting = mutableStateOf(false)
    private val seatNumber = mutableStateOf<Int?>(null)
    val orderSaver = OrderDetailState()
    private val alertVisible = mutableStateOf(true)
    private val confirmVisibleUnused = mutableStateOf(false)
    private var orderDetail = mutableStateOf<OrderDetailModel?>(null)
    private var barTabSetting2 = mutableStateOf<BarTabSettingModel?>(null)
    private var editingState = mutableStateOf(false)
    private val isRefreshing = mutableStateOf(false)
    private val isError = mutableStateOf(false)
    private val isAutoPay = mutableStateOf(false)
    private val isPayEnabled = mutableStateOf(false)
    private val cashierName = mutableStateOf("")
    private val paymentSuccessDialog = mutableStateOf<PaymentSuccessDialogTipsModel?>(null)
    private val preAuthDialog = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    /**
     * Also a Lazy. The factory is only created on the first read of .value.
     */
    private val errorHandler = lazy { PrintOperate.DeJaVooManagerFactory() }
    var paxPayingModel = PaxEcrPayingModel()
    private var barTabAmount = mutableStateOf(0L)
    private var errorMessage2 = mutableStateOf("")
    private var barTabStatusState = mutableStateOf<String?>(null)
    private var preAuthItems: List<PreAuthListItemModel> = ArrayList()
    private val isCancelEnabled = mutableStateOf(false)
    private val deJaVooStatus = mutableStateOf("")
    private var isDeJaVooConnected = mutableStateOf(false)
    private val isCancelable = mutableStateOf(false)
    private val checkingOut = mutableStateOf(false)
    private val cancelDialogVisible = mutableStateOf(false)
    private val barTabPreAuthResult = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    private val isBarTabSettled = mutableStateOf(false)
    private val confirmDialogVisible = mutableStateOf(false)
    private val barTabCode = mutableStateOf("")
    private val isConfirmEnabled = mutableStateOf(false)
    private val isSplitEnabled = mutableStateOf(false)
    private val isRequestingCheckout = mutableStateOf(false)
    private var isFirstLoad by mutableStateOf(false)
    private var cancelReason by mutableStateOf(false)
    private var isPaymentPending by mutableStateOf(false)
    private var calcState by mutableStateOf(false)
    private var payDialogState = mutableStateOf(CalculatorInputModel())
    private var cancelDialogState = mutableStateOf(CalculatorInputModel())
    private var errorDialogState = mutableStateOf(CalculatorInputModel())
    private var giftCardSetting by mutableStateOf<Any?>(null)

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
        EventBusHolder.clear()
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
}
