/*
 * Acts as the main screen's view model: it loads the signed-in user, opens the websocket, fills
 * the shop caches and settings, checks delivery-platform logins and starts the menu refresh loop.
 * It also swaps the page fragments and turns the shop's version expiry into tip flags.
 * initShop(false) runs the full start-up once and starts the flow collectors for app state, token
 * status and setting events; init(true) refreshes only the user, the socket and the nickname. The
 * userInfo field gates every websocket reopen, and isFirstInit lets the delivery login check pass
 * only once. The network callback, timeoutJob, dishesJob and uploadPrintJob are held in fields so
 * that release() can end them.
 */
package com.fensaren.orderpin.main

import account.AccountManager as ShopeeFoodLoginChecker
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.IBinder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.shift.AppCacheHelper
import app.printer.ReceiptTemplateUtils as ReceiptTemplateStore
import app.ui.state.LeftPanelState
import app.ui.state.ScreenState
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.cds.repository.CDSRepository
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.service.PollService
import com.fensaren.data.delivery.go_food.GoFoodCache
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.repository.printerCache
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_checkout.ui.view.screen2.Screen2UiState
import com.fensaren.module_common.cache.AppCache
import com.fensaren.module_common.ext.safeEmit
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.store_manage.fragment.WebPageFragment
import com.fensaren.orderpin.main.hardware.HardwareFragment
import com.fensaren.project_common.net.AuthManager
import net.garvevia.ShopeeUserUtil
import app.login.util.LoginUtils
import app.router.home.CashDrawerRouter
import order.detail.state.HomeState
import platform.PlatformAccountRules as DeliveryLoginState
import platforms.parsePlatform as deliveryPlatformOf
import app.router.home.HomeRouter
import com.fensaren.module_common.ext.orFalse
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import com.fensaren.export_db.entity.KitchenSetting
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import veltalia.VeltaLiaAccountState as VeltaLiaLoginChecker
import app.common.util.ShopUtil
import app.common.util.StartupLoader
import app.common.util.StartupSyncer
import app.common.util.TimeUtil
import app.common.util.UserPermissionUtil
import app.veltalia.VeltaLiaUserUtil
import app.log.LogUtils
import app.websocket.AppWebSocketManager
import app.datacache.DataCacheUtil
import app.lifecycle.AppStateBus
import app.events.GoFoodEventBus
import tips.ExpiredTipState
import app.expiration.ExpirationReminders as ExpiredConfigStore
import app.bluetooth.PrinterService as PrinterConnectionManager
import app.delivery.navigation.DeliveryDataSource as DeliveryPlatformSource
import app.event.holder.DeliveryEventBus
import app.event.holder.VeltaLiaEventBus
import app.event.holder.ShopeeFoodEventBus
import login.LoginService
import app.delivery2.DeliveryTokenUtil as GoFoodLoginHelper
import app.util.CountryConfig
import app.util.RegionConfig
import cds.CdsCache
import app.events2.EventFlowRelayHolder
import app.printer.helper.PrinterHelper
import app.router.home.StoreManageRouter
import analytics.AnalyticsTracker
import app.event.EventBusHolder
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.module_common.AppState
import com.fensaren.orderpin.print.PrinterListManager
import com.fensaren.project_common.net.NetEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import com.fensaren.base.base.BaseViewModel
import event.AppEvents
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import login.nav.LoginNavigator
import session.SessionManager
import app.shift.ShopSettingsStore
import app.common.util.ToastHelper

/**
 * Nearly every method launches fire-and-forget work in viewModelScope and returns at once, so
 * callers cannot wait for a result. Shop ids are read again through ShopUtil on each call rather
 * than cached here, so work started after a shop switch uses the new shop.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val context: Context,
    private var loginService: LoginService,
    val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val deliveryService: DeliveryPlatformSource,
    private val goFoodRepository: GoFoodRepository,
    private val deliveryRepository: DeliverySettingRepository,
    val printerRepository: PrinterRepository,
    private val crmRepository: CRMRepository,
    private val cdsRepository: CDSRepository,
    private val dishRepository: DishRepository,
    private val tableRepository: TableRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
    private val orderRepository: OrderRepository
) : BaseViewModel() {

    /**
     * This predicate and the two below match a SupportPlatform by comparing its platform string
     * with the enum constant's name. The comparison is an exact, case-sensitive String equality.
     */
    private val isVeltaLia: (SupportPlatform) -> Boolean = { it.platform == Platform.veltalia.name }

    private val isShopeeFood: (SupportPlatform) -> Boolean = { it.platform == Platform.shopeefood.name }

    private val isGoFood: (SupportPlatform) -> Boolean = { it.platform == Platform.gofood.name }

    /**
     * The lazy delegate builds the callback object only on first access. Its onAvailable goes
     * through the class's own launch helper, so the coroutine runs in viewModelScope.
     */
    private val networkChangeListener by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                launch {
                    // This reopens the socket only when a user is loaded and the token check
                    // passes.
                    handleNetworkAvailable()
                }
            }
        }
    }

    /**
     * A call to init() with no arguments binds to this overload, not to init(isPageResume) with
     * its default, because Kotlin prefers the candidate that needs no default values. The platform
     * list it fetches is not used here.
     */
    fun init() {
        launch {
            ShopUtil.getDeliveryPlatformList(shopRepository)
        }
    }

    /**
     * Reloads the printer list whenever the app comes to the foreground.
     */
    private fun appStateEvent(appState: Flow<AppState?>) {
        // The coroutine is the class's launch helper, so it is a viewModelScope child and ends
        // with the view model.
        launch {
            appState.collect { state ->
                if (state == AppState.Foreground) {
                    // The shop id is resolved on each foreground event, so after a shop switch the
                    // new shop's printers are pushed to PrinterListManager.
                    val printers = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
                    PrinterListManager.getInstance().updatePrinters(printers)
                }
            }
        }
    }

    /**
     * Null models are skipped. Only the "shop_setting" and "payment_setting" event names trigger a
     * refresh, and every other name is ignored. The same relay also drives
     * collectStoreManageEvent, so these events run onChangeShop as well.
     */
    private fun collectSettingEvent(events: Flow<EventModel?>) {
        launch {
            events.collect { model ->
                if (model != null) {
                    when (model.event) {
                        "shop_setting", "payment_setting" -> refreshShopSetting()
                    }
                }
            }
        }
    }

    /**
     * initShop starts this collector together with the no-argument overload on the same
     * AuthManager.tokenStatusFlow. An invalid token therefore both closes the websocket there and
     * takes the logout or lock path here.
     */
    private fun collectTokenStatusEvent(events: Flow<NetEvent>) {
        launch {
            events.collect { event ->
                when (event.status) {
                    "token_invalid" -> {
                        // The event is logged before the branch, so both the logout case and the
                        // lock case leave a record with the current PIN setting.
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "func" to "collectTokenStatusEvent",
                                "msg" to "token_status_invalid",
                                "pinLoginEnable" to ShopSettingsStore.pinLoginEnable.value
                            )
                        )
                        // Without PIN login the session simply ends; otherwise the screen gets locked
                        if (!ShopSettingsStore.pinLoginEnable.value) {
                            SessionManager.logout()
                            return@collect
                        }
                        // The lock happens before the toast check, and the toast appears only when
                        // ShopSettingsStore does not report the lock screen as already showing.
                        // Analytics are then cleared, login navigation is sent to "home" and
                        // EventBusHolder broadcasts the lock.
                        lockScreen()
                        if (!ShopSettingsStore.isLockScreenShowing()) {
                            ToastHelper.show(R.string.login_status_has_expired_lock_screen)
                        }
                        AnalyticsTracker.clear()
                        LoginNavigator.navigate("home")
                        EventBusHolder.lockScreen()
                    }
                    "token_valid" -> {
                        // A valid token refreshes the user, socket and nickname through
                        // init(true). It then relaunches all the setting fetches with flag false
                        // and sets the menu refresh event value.
                        refreshShopInfo()
                        startSyncTasks()
                        refreshOrderCounts()
                    }
                }
            }
        }
    }

    /**
     * Periodically asks for a dish list refresh; the interval is never shorter than one minute.
     */
    fun startUpdateDishesJob(intervalMillis: Long) {
        // The interval is raised to at least 60000 on every pass: 15000 becomes 60000, while
        // 120000 stays 120000. The job is not kept in dishesJob, so release() does not cancel it;
        // it ends only when viewModelScope does.
        var interval = intervalMillis
        launch {
            while (isActive) {
                interval = interval.coerceAtLeast(60000L)
                delay(interval)
                AppEvents.refreshEvent().value = "dish_list_auto_update"
            }
        }
    }

    /**
     * Uploads print records every 30 minutes.
     */
    fun startUploadPrintRecords() {
        // The upload runs first and the wait comes second, so the first upload happens at once.
        // uploadPrinterSetting starts its own coroutine, so the loop does not wait for an upload
        // to finish before it delays.
        launch {
            while (isActive) {
                uploadPrintRecords()
                delay(1800000L)
            }
        }
    }

    /**
     * Loads the details of every gift card used to pay the given order.
     */
    fun updateGiftCardDetails(orderDetail: OrderDetailV4) {
        launch {
            // Null bill or transaction lists count as empty. Null payment numbers are dropped and
            // duplicates are merged: transactions paid with "A", "A" and "B" lead to two requests.
            val paymentNos = orderDetail.bill_list
                ?.flatMap { it.transaction_list ?: emptyList() }
                ?.filter { it.pay_channel == "gift_card" }
                ?.mapNotNull { it.payment_no }
                ?.distinct()
                ?: emptyList()
            // An order with no gift card payment writes an empty list, so cards from a previously
            // shown order do not linger.
            if (paymentNos.isEmpty()) {
                uiState.giftCardDetails.value = emptyList()
                return@launch
            }
            val details = ArrayList<GiftCardDetailModel>()
            // The requests run one after another in paymentNos order. A failed request or a null
            // model is skipped silently, so the result can be shorter than paymentNos.
            for (paymentNo in paymentNos) {
                crmRepository.getGiftCardDetail(ShopUtil.getCrmShopId(shopRepository), paymentNo)
                    .onSuccess { model ->
                        if (model != null) {
                            details.add(model)
                        }
                    }
            }
            // The list is published only after every request has returned, so the display gets a
            // single update rather than one per card.
            uiState.giftCardDetails.value = details
        }
    }

    /**
     * Holds the same keys that showFragment accepts: "home", "web_page", "cash drawer" and "hardware".
     */
    val currentPage = MutableStateFlow("home")

    /**
     * This is read only when showFragment first creates the web page fragment and hands it to
     * loadUrl(webUrl, true). A fragment that already exists is only shown again and does not
     * receive a new value.
     */
    private var webUrl: String = ""

    /**
     * onChangeShop fills this with the shop name from ShopUtil.
     */
    val currentShop: MutableState<String> = mutableStateOf("")

    /**
     * init(false) sets this when the shop offers "table_qr_code" or "delivery" and the stored
     * preference says the dialog was not yet shown. saveFirstRunningDialogSetting clears it.
     */
    var showFirstRunningDialog by mutableStateOf(false)

    /**
     * setShopVersion resets and refills these tip flags whenever the shop version is read.
     */
    val expiredTipState = ExpiredTipState()

    /**
     * Only initDeliveryLogin reads and clears this flag. It is cleared after the permission check,
     * so a denied "view_online_order" permission keeps it true and a later call checks again.
     */
    var isFirstInit = true

    /**
     * Only init(false) sets this to Completed, at its very end. init(true) returns earlier and
     * leaves the value as it is.
     */
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.Loading)

    /**
     * initScreen2 replaces the whole list from CdsCache; it clears it first, so the list never
     * mixes two loads.
     */
    val cdsList: SnapshotStateList<CDSModel> = mutableStateListOf()
    /**
     * These four state holders are also exposed through accessor functions and properties such as
     * screenRouter(), flowState and checkoutState(), and each of them returns the same instance.
     */
    val pageNav = ScreenState()
    val leftPanelState = LeftPanelState()
    val homeState = HomeState()
    val screen2ViewModel = Screen2UiState()

    /**
     * onCreate sets this only when the repository returns a non-null code; otherwise the previous
     * value stays.
     */
    val currentStoreCode: MutableState<String> = mutableStateOf("")
    /**
     * A non-null value is the gate for reopening the websocket in appStateEvent(), the network
     * callback, handleNetworkAvailable and setNetworkError. init, initDeliveryLogin, deviceLogin
     * and openWebSocket each reload it from loginService.
     */
    var userInfo: UserInfo? = null
    /**
     * The callback that is currently registered is kept here so that registerNetworkCallback can
     * unregister it before adding a new one, and so that release() can unregister it.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * This holds the token check and socket reopen that the network callback starts. It is
     * cancelled when a new one starts, on onLost and in release().
     */
    private var timeoutJob: Job? = null

    /**
     * showFragment creates each page fragment lazily and then reuses it; updateFragments sets all
     * four back to null.
     */
    private var homeFragment: Fragment? = null
    private var webPageFragment: Fragment? = null
    private var cashDrawerFragment: Fragment? = null
    private var hardwareFragment: Fragment? = null

    /**
     * This is the parent Job that startUploadPrint launches under; release() cancels it.
     */
    private var uploadPrintJob: Job? = null
    /**
     * This holds the TTL refresh loop that startUpdateDishesJob() started. The next call cancels
     * it and waits for it to end, so at most one such loop runs.
     */
    private var dishesJob: Job? = null

    /**
     * Both callbacks are empty, so binding or losing the service changes no state here;
     * printerServiceConnection hands out this same object.
     */
    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * This runs when the observed lifecycle reaches CREATED. It registers the network callback
     * first and then loads the store code without blocking.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registerNetworkCallback()

        viewModelScope.launch {
            val code = shopRepository.getStoreCode()
            code?.let { currentStoreCode.value = it }
        }
    }

    /**
     * Every app state emission, whatever its value, reopens the websocket once a user is loaded.
     * openWebSocket skips the attempt itself while a connect is in progress.
     */
    fun appStateEvent() {
        viewModelScope.launch {
            AppStateBus.events.collect {
                if (userInfo != null) {
                    openWebSocket()
                }
            }
        }
    }

    /**
     * The name is read before setShopVersion(false), so the expiry tips pick up the new shop name
     * when they reset.
     */
    fun onChangeShop() {
        viewModelScope.launch {
            currentShop.value = ShopUtil.getShopName(shopRepository)
            setShopVersion(false)
        }
    }

    /**
     * Only the page key changes here; actually showing the fragment is left to showFragment.
     * Leaving "home" selects tab 0 of pageNav.
     */
    fun changePage(page: String) {
        currentPage.value = page
        if (page != "home") {
            pageNav.setSelectedTab(0)
        }
    }

    /**
     * The key is set to "web_page" before the URL is stored, and both updates happen in the same
     * call.
     */
    fun openWebPage(url: String) {
        currentPage.value = "web_page"
        webUrl = url
        pageNav.setSelectedTab(0)
    }

    fun closeWebSocket() {
        AppWebSocketManager.getInstance().close()
        LogUtils.log(
            msg = "AppWebSocketManager closeWebSocket()"
        )
    }

    /**
     * This launches 13 independent fetches with flag false; they run concurrently with no order
     * between them. The payment and online-order-status settings are not part of the set.
     */
    fun updateShopSettingsAll() {
        updateTopUpRuleSetting(false)
        updateDeliverySetting(false)
        updateTableGroupSetting(false)
        updateExtraOptionSetting(false)
        updateExtraNeedingSetting(false)
        updatePinSupportSetting(false)
        updateShopVersion(false)
        updateDishDisplaySetting(false)
        updateSMSSetting(false)
        updateCloudAutoPrintSetting(false)
        updateShopOperationSetting(false)
        updateShopFullSetting(false)
        updateCompanySetting(false)
    }

    /**
     * Each update method below launches one fetch and passes flag on unchanged, and none of them
     * returns its result to the caller.
     */
    fun updatePinSupportSetting(flag: Boolean) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            ShopUtil.getPinSupportSetting(shopId, shopRepository, flag)
        }
    }

    fun updateCompanySetting(flag: Boolean) {
        viewModelScope.launch {
            ShopUtil.getCompanySetting(shopRepository, flag)
        }
    }

    fun updateShopVersion(flag: Boolean) {
        viewModelScope.launch {
            ShopUtil.getShopVersion(shopRepository, refresh = flag)
        }
    }

    fun updatePaymentSetting(flag: Boolean) {
        viewModelScope.launch {
            ShopUtil.getPaymentSetting(shopRepository, flag)
        }
    }

    fun updateShopFullSetting(flag: Boolean) {
        viewModelScope.launch {
            ShopUtil.getShopFullSetting(shopRepository, flag)
        }
    }

    fun updateDeliverySetting(flag: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.fetchDeliverySetting(
                deliveryRepository,
                ShopUtil.getShopId2(shopRepository),
                flag
            )
        }
    }

    fun updateExtraOptionSetting(flag: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.fetchExtraOptionList(
                dishRepository,
                ShopUtil.getShopId2(shopRepository),
                flag
            )
        }
    }

    fun updateExtraNeedingSetting(flag: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.fetchExtraNeedingList(
                dishRepository,
                ShopUtil.getShopId2(shopRepository),
                flag
            )
        }
    }

    fun updateDishDisplaySetting(flag: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.fetchDishDisplaySetting(dishRepository, ShopUtil.getShopId2(shopRepository), flag)
        }
    }

    /**
     * The top-up rules are keyed by the user's supplier id rather than the shop. When there is no
     * user, an empty id is passed on.
     */
    fun updateTopUpRuleSetting(flag: Boolean) {
        viewModelScope.launch {
            val user = userRepository.getUserInfo()
            val supplierId = user?.user?.supplierId.orEmpty()
            DataCacheUtil.fetchTopUpRuleList(crmRepository, supplierId, flag)
        }
    }

    fun updateTableGroupSetting(flag: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.fetchTableGroupList(tableRepository, ShopUtil.getShopId2(shopRepository), flag)
        }
    }

    /**
     * A null SMS setting leaves ShopSettingsStore.settingsLoaded as it was. An is_open value of
     * null or false sets it to false.
     */
    fun updateSMSSetting(flag: Boolean) {
        viewModelScope.launch {
            // what the SMS receipt buttons wait for (ShopSettingsStore.isSettingsLoaded): the shop's SMS is on
            ShopUtil.getSmsSetting(shopRepository, flag)?.let { ShopSettingsStore.settingsLoaded = it.is_open == true }
        }
    }

    fun updateCloudAutoPrintSetting(flag: Boolean) {
        viewModelScope.launch {
            DataCacheUtil.fetchCloudAutoPrintSetting(cloudPrinterRepository, ShopUtil.getShopId2(shopRepository), flag)
        }
    }

    /**
     * The parameter is passed straight on; callers such as setRefreshPending negate their flag
     * before calling.
     */
    fun updateOnlineOrderStatusSetting(next: Boolean) {
        viewModelScope.launch {
            ShopUtil.getShopOnlineOrderStatusSetting(shopRepository, next)
        }
    }

    fun updateShopOperationSetting(next: Boolean) {
        viewModelScope.launch {
            ShopUtil.getShopOperateSetting(shopRepository, next)
        }
    }

    /**
     * Every fragment the manager holds is removed, not only the four tracked here.
     * commitNowAllowingStateLoss finishes the removal synchronously before the references are
     * cleared, so the next showFragment builds fresh instances.
     */
    fun updateFragments(supportFragmentManager: FragmentManager) {
        val fragments = supportFragmentManager.fragments
        if (fragments.isNotEmpty()) {
            val transaction = supportFragmentManager.beginTransaction()
            fragments.forEach { fragment ->
                transaction.remove(fragment)
            }
            transaction.commitNowAllowingStateLoss()
        }
        // The references are cleared even when the manager held no fragments.
        homeFragment = null
        webPageFragment = null
        cashDrawerFragment = null
        hardwareFragment = null
    }

    /**
     * Only fragments that already exist are hidden, and the caller's transaction is not committed
     * here.
     */
    fun hideAllFragments(transaction: FragmentTransaction) {
        homeFragment?.let { transaction.hide(it) }
        webPageFragment?.let { transaction.hide(it) }
        cashDrawerFragment?.let { transaction.hide(it) }
        hardwareFragment?.let { transaction.hide(it) }
    }

    /**
     * A single transaction hides every page and then adds or shows the chosen one. An unknown key
     * commits a transaction that only hides, which leaves the container empty. The cash drawer key
     * is "cash drawer", with a space.
     */
    fun showFragment(supportFragmentManager: FragmentManager, key: String) {
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        when (key) {
            "home" -> {
                val fragment = homeFragment
                if (fragment == null) {
                    // New fragments are added to the R.id.fl_frag container; later calls show them
                    // instead of adding them again.
                    homeFragment = HomeRouter.createHomeFragment()
                    transaction.add(R.id.fl_frag, homeFragment!!)
                } else {
                    transaction.show(fragment)
                }
            }
            "web_page" -> {
                val fragment = webPageFragment
                if (fragment == null) {
                    val newFragment: WebPageFragment = StoreManageRouter.createWebPageFragment()
                    // The URL is loaded on the new fragment before it is added to the transaction.
                    newFragment.loadUrl(webUrl, true)
                    webPageFragment = newFragment
                    transaction.add(R.id.fl_frag, newFragment)
                } else {
                    transaction.show(fragment)
                }
            }
            "cash drawer" -> {
                val fragment = cashDrawerFragment
                if (fragment == null) {
                    cashDrawerFragment = CashDrawerRouter.createCashDrawerFragment()
                    transaction.add(R.id.fl_frag, cashDrawerFragment!!)
                } else {
                    transaction.show(fragment)
                }
            }
            "hardware" -> {
                val fragment = hardwareFragment
                if (fragment == null) {
                    hardwareFragment = HardwareFragment()
                    transaction.add(R.id.fl_frag, hardwareFragment!!)
                } else {
                    transaction.show(fragment)
                }
            }
        }
        // The commit is asynchronous, and state loss is allowed, so this can run after the
        // activity has saved its state.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Each emission makes the collector check AuthManager.isTokenInvalid() itself rather than read
     * the emitted value, and it closes the socket when the token is invalid.
     */
    fun collectTokenStatusEvent() {
        viewModelScope.launch {
            AuthManager.tokenStatusFlow.collect {
                if (AuthManager.isTokenInvalid()) {
                    closeWebSocket()
                }
            }
        }
    }

    /**
     * Every event on the relay, of any type, reloads the shop name and the expiry tips.
     */
    fun collectStoreManageEvent() {
        viewModelScope.launch {
            EventFlowRelayHolder.events.collect {
                onChangeShop()
            }
        }
    }

    /**
     * The delivery platforms are logged out only when a different shop id was stored before. For
     * example, a stored "12" with a current "34" logs out all platforms and stores "34". An empty
     * stored id writes nothing here.
     */
    private suspend fun checkDeliveryLogout() {
        val shopId = ShopUtil.getShopId2(shopRepository)
        val appContext = Utils.getApp()
        val preferedShopId = AppCache.getString(appContext, "shop_id", "")
        // Another shop was logged in before: log out of the delivery platforms and remember the current shop
        if (preferedShopId.isNotEmpty() && preferedShopId != shopId) {
            deliveryService.logoutAll()
            AppCache.putString(Utils.getApp(), "shop_id", shopId)
        }
    }

    /**
     * The shop id is resolved inside the coroutine, and the caller's context is held until the
     * launch runs.
     */
    fun startPoll(context: Context, platform: Platform) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            PollService.start(context, shopId, platform)
        }
    }

    fun cancelPoll(context: Context, platform: Platform) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            PollService.stop(context, shopId, platform)
        }
    }

    /**
     * A null device login ends the call early. Otherwise the full user info is refetched and given
     * the device login's token and user id before it is saved, published to AppCacheHelper and
     * used to open the socket.
     */
    private suspend fun deviceLogin() {
        val deviceUserInfo = loginService.deviceLogin(ShopUtil.getShopId2(shopRepository), "tablet") ?: return
        val newInfo = loginService.getUserInfo()
        newInfo?.let {
            it.token = deviceUserInfo.token
            it.user.userId = deviceUserInfo.userId
            LoginUtils.saveUserInfo(context, it, true)
            AppCacheHelper.user.value = it.user
            this.userInfo = it
            openWebSocket()
        }
    }

    /**
     * userInfo is reloaded first, so the connect uses the latest token. A connect already in
     * progress makes this a no-op. Otherwise any existing connection is closed before the new
     * connect, and a missing user id or token is passed as an empty string.
     */
    private fun openWebSocket() {
        viewModelScope.launch {
            userInfo = loginService.getUserInfo()
            val webSocket = AppWebSocketManager.getInstance()
            if (webSocket.isConnecting) {
                LogUtils.log(
                    "WebSocket",
                    "openWebSocket.skipped_isConnecting_true",
                    consoleDebug = true
                )
                return@launch
            }
            LogUtils.log(
                "WebSocket",
                "openWebSocket.calling_close",
                consoleDebug = true
            )
            webSocket.close()
            LogUtils.log(
                "WebSocket",
                "openWebSocket.calling_openWebSocket",
                consoleDebug = true
            )
            webSocket.openWebSocket(
                userInfo?.user?.userId ?: "",
                userInfo?.token ?: ""
            ) {
                closeWebSocket()
            }
        }
    }

    /**
     * The delivery setting is fetched with flag true. An empty list comes back unless the service
     * status is "activated". Each activated platform is kept only when its local login data
     * exists, which means a token plus cached merchant or shop info for two of the three keys.
     * Unknown platform keys are dropped.
     */
    private suspend fun getActivatedList(): List<SupportPlatform> {
        val setting = DataCacheUtil.fetchDeliverySetting(
            deliveryRepository,
            ShopUtil.getShopId2(shopRepository),
            true
        )
        val list = ArrayList<SupportPlatform>()
        if (setting == null || setting.service_status != "activated") {
            return list
        }
        val supportPlatform = setting.support_platform ?: return list
        for (deliveryItem in supportPlatform.filter { it.status == "activated" }) {
            when (deliveryItem.platform) {
                "gofood" -> {
                    if (GoFoodCache.getToken().isNotBlank() && GoFoodCache.getMerchant() != null) {
                        list.add(deliveryItem)
                    }
                }
                "veltalia" -> {
                    if (!VeltaLiaUserUtil.getToken().isNullOrBlank()) {
                        list.add(deliveryItem)
                    }
                }
                "shopeefood" -> {
                    if (!ShopeeUserUtil.getToken().isNullOrBlank() && ShopeeUserUtil.getShopInfo() != null) {
                        list.add(deliveryItem)
                    }
                }
            }
        }
        return list
    }

    /**
     * Each platform gets either a normal or an abnormal event. The abnormal event needs both the
     * platform's abnormal flag and a stored token, so a flagged platform without a token still
     * reports normal. removeAll drops every entry with that key, duplicates included.
     */
    private suspend fun getDeliveryPlatformStatus(merchantList: MutableList<SupportPlatform>) {
        // Abnormal platforms are removed from the list, so walk over a copy
        for (platform in merchantList.toList()) {
            when (platform.platform) {
                "gofood" -> {
                    if (platform.is_platform_abnormal && GoFoodCache.getToken().isNotBlank()) {
                        merchantList.removeAll { it.platform == "gofood" }
                        // This bus receives a plain string, while the other two platforms' buses
                        // receive an EventModel.
                        GoFoodEventBus.events.safeEmit("event_platform_service_status_abnormal")
                    } else {
                        GoFoodEventBus.events.safeEmit("event_platform_service_status_normal")
                    }
                }
                "veltalia" -> {
                    if (platform.is_platform_abnormal && !VeltaLiaUserUtil.getToken().isNullOrBlank()) {
                        merchantList.removeAll { it.platform == "veltalia" }
                        VeltaLiaEventBus.events.safeEmit(EventModel("event_platform_service_status_abnormal"))
                    } else {
                        VeltaLiaEventBus.events.safeEmit(EventModel("event_platform_service_status_normal"))
                    }
                }
                "shopeefood" -> {
                    if (platform.is_platform_abnormal && !ShopeeUserUtil.getToken().isNullOrBlank()) {
                        merchantList.removeAll { it.platform == "shopeefood" }
                        ShopeeFoodEventBus.events.safeEmit(EventModel("event_platform_service_status_abnormal"))
                    } else {
                        ShopeeFoodEventBus.events.safeEmit(EventModel("event_platform_service_status_normal"))
                    }
                }
            }
        }
    }

    /**
     * The Job is created once and used as the child's context, so it replaces viewModelScope's job
     * as the parent. uploadPrinterSetting then starts its own viewModelScope coroutine, so an
     * upload already under way is not a child of uploadPrintJob.
     */
    fun startUploadPrint() {
        viewModelScope.launch {
            if (uploadPrintJob == null) {
                uploadPrintJob = Job()
            }
            viewModelScope.launch(uploadPrintJob!!) {
                uploadPrinterSetting()
            }
        }
    }

    fun uploadPrinterSetting() {
        viewModelScope.launch {
            // Each printer is sent with its type, the whole entity as JSON, its name, its serial
            // number and a live connection status. An empty printer list is still uploaded.
            val printers = printerRepository.getPrinterList(ShopUtil.getShopId2(shopRepository))
            val shopId = ShopUtil.getShopId2(shopRepository)
            val uploadList = printers.map { printer: PrinterEntity ->
                UploadPrinterModel(
                    printer.printer_type,
                    GsonUtils.toJson(printer),
                    printer.name,
                    printer.sn,
                    if (PrinterConnectionManager.isConnected(printer.sn, printer.printer_brand)) "available"
                    else "disconnected"
                )
            }
            // The full setting is read without a refresh flag, and its auto print conditions
            // travel as JSON with the upload.
            val fullSetting = ShopUtil.getShopFullSetting(shopRepository)
            val conditions = GsonUtils.toJson(fullSetting?.receipt_print_setting?.auto_print_conditions_v2)
            val result = printerRepository.uploadPrinters(shopId, uploadList, conditions)
            // A successful upload ends silently; only a failure is logged, together with the shop
            // id and the number of printers.
            val error = result.exceptionOrNull() ?: return@launch
            LogUtils.log(
                "PrinterSettingUploadError",
                mapOf(
                    "error" to error.message,
                    "shopId" to ShopUtil.getShopId2(shopRepository),
                    "printerCount" to printers.size
                )
            )
        }
    }

    /**
     * With isPageResume true, only init(true) runs. With false, the full start-up runs and each
     * call starts another set of flow collectors. init runs asynchronously, so the steps after it
     * do not wait for it.
     */
    fun initShop(isPageResume: Boolean = false) {
        init(isPageResume)
        if (!isPageResume) {
            appStateEvent()
            appStateEvent(AppStateBus.events)
            initPrintReceipt()
            updateShopSettingsAll()
            setShopVersion()
            collectStoreManageEvent()
            collectTokenStatusEvent()
            collectTokenStatusEvent(AuthManager.tokenStatusFlow)
            collectSettingEvent(EventFlowRelayHolder.events)
        }
    }

    /**
     * The user, websocket, current shop and nickname are loaded in both modes. Only the non-resume
     * mode goes on to reset the shop cache and reload detail, profile, country, region, payment
     * setting, the customer display and the first-run dialog.
     */
    fun init(isPageResume: Boolean = false) {
        viewModelScope.launch {
            userInfo = loginService.getUserInfo()
            AppCacheHelper.user.value = userInfo?.user
            openWebSocket()
            // The current shop is updated only when the cached shop info has a shop id.
            ShopUtil.getShopInfo(shopRepository)?.shopId?.let { shopId ->
                ShopUtil.updateCurrentShop(shopRepository, userRepository, shopId)
            }
            leftPanelState.setNickname(userInfo?.user?.nickname ?: "")
            if (isPageResume) {
                return@launch
            }
            ShopUtil.resetShopCache()
            AppCacheHelper.shopDetail.value = shopRepository.getShopDetail(ShopUtil.getShopId2(shopRepository))
            AppCacheHelper.shopProfile.value = shopRepository.getShopProfile(ShopUtil.getShopId2(shopRepository))
            // A null or empty country is logged with a stack trace and falls back to "US".
            val country = userInfo?.user?.country.takeIf { (it?.isNotEmpty()).orFalse() } ?: run {
                LogUtils.log(
                    "Exception",
                    mapOf(
                        "fun" to "MainViewModel.init",
                        "country" to (userInfo?.user?.country ?: "null"),
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
                "US"
            }
            CountryConfig.setCountry(country)
            RegionConfig.syncRegionSetting(shopRepository, ShopUtil.getShopId2(shopRepository))
            ShopUtil.getPaymentSetting(shopRepository, false)
            initScreen2()
            val shopSetting = ShopUtil.getShopSetting(shopRepository)
            // Shop settings without provide_services never show the dialog.
            val needDialog = shopSetting?.provide_services?.let {
                it.contains("table_qr_code") || it.contains("delivery")
            } ?: false
            val dialogShown = AppCache.getBoolean(Utils.getApp(), "preference_key_1st_running_dialog_show", false)
            showFirstRunningDialog = needDialog && !dialogShown
            StartupLoader.load()
            StartupSyncer.sync()
            // initDeliveryLogin and startUpdateDishesJob() only launch into viewModelScope, so
            // this block returns at once, and loadState becomes Completed without waiting for
            // either of them.
            withContext(Dispatchers.IO) {
                initDeliveryLogin()
                startUpdateDishesJob()
            }
            loadState.value = LoadState.Completed
        }
    }

    /**
     * This runs at most once: later calls return while isFirstInit is false. Once the flag is
     * cleared, an invalid token after the GoFood login refresh ends the attempt with no retry.
     */
    fun initDeliveryLogin() {
        viewModelScope.launch {
            if (!isFirstInit) {
                return@launch
            }
            userInfo = loginService.getUserInfo()
            if (UserPermissionUtil.isPermissionDenied("view_online_order")) {
                return@launch
            }
            isFirstInit = false
            val platformList = ArrayList<SupportPlatform>()
            // Logging out a previous shop's platforms comes before the login refresh and the
            // platform list, so the list reflects the current shop.
            checkDeliveryLogout()
            GoFoodLoginHelper.refreshLogin(goFoodRepository)
            if (AuthManager.isTokenInvalid()) {
                return@launch
            }
            platformList.clear()
            platformList.addAll(getActivatedList())
            getDeliveryPlatformStatus(platformList)
            // For example, a list holding one platform with a valid login and one whose checker
            // reports needLogin sets this to true.
            var needLogin = false
            // One platform needing a login is enough to raise the prompt. VeltaLia and ShopeeFood
            // use their own checkers; all others use DeliveryLoginState.
            for (platform in platformList) {
                when (platform.platform) {
                    "veltalia" -> if (VeltaLiaLoginChecker.needLogin()) needLogin = true
                    "shopeefood" -> if (ShopeeFoodLoginChecker.needLogin()) needLogin = true
                    else -> if (!DeliveryLoginState.isLoggedIn(deliveryPlatformOf(platform.platform))) needLogin = true
                }
            }
            if (!needLogin) {
                return@launch
            }
            // After a 3000 ms wait, the whole filtered list is sent with the login event,
            // including platforms that are already logged in.
            delay(3000L)
            DeliveryEventBus.loginEvents.safeEmit(EventModel("event_to_login", platformList))
        }
    }

    /**
     * printerCache is emptied before the fetch. A successful fetch saves the templates and ends
     * the call. On failure, cached templates are kept, and the eleven built-in templates are saved
     * only when nothing is cached.
     */
    fun initPrintReceipt() {
        viewModelScope.launch {
            printerCache.clear()
            val result = printerRepository.getReceiptTemplates(ShopUtil.getShopId2(shopRepository))
            result.onSuccess { model ->
                ReceiptTemplateStore.save(model)
            }
            if (result.exceptionOrNull() == null) {
                return@launch
            }
            // Fall back to the built-in templates when nothing is cached
            if (ReceiptTemplateStore.get() == null) {
                val templates = listOf(
                    DefaultReceiptTemplates.billTemplate(),
                    DefaultReceiptTemplates.preBillTemplate(),
                    DefaultReceiptTemplates.checkoutTemplate(),
                    DefaultReceiptTemplates.customerTemplate(),
                    DefaultReceiptTemplates.kitchenTemplate(),
                    DefaultReceiptTemplates.labelTemplate(),
                    DefaultReceiptTemplates.deliveryTemplate(),
                    DefaultReceiptTemplates.refundTemplate(),
                    DefaultReceiptTemplates.shiftReportTemplate(),
                    DefaultReceiptTemplates.dailyReportTemplate(),
                    DefaultReceiptTemplates.takeawayTemplate()
                )
                ReceiptTemplateStore.save(ReceiptTemplateModel(templates))
            }
        }
    }

    /**
     * cdsList is filled from CdsCache even when the fetch fails, so the last saved config is used.
     * The nickname comes from whatever userInfo init has already loaded.
     */
    private fun initScreen2() {
        viewModelScope.launch {
            cdsRepository.getCdsConfig(ShopUtil.getShopId2(shopRepository)).onSuccess { model ->
                if (model != null) {
                    CdsCache.save(model)
                }
            }
            cdsList.clear()
            cdsList.addAll(CdsCache.getCdsList())
            pageNav.setShopName(ShopUtil.getShopName(shopRepository))
            leftPanelState.setShopName(ShopUtil.getShopName(shopRepository))
            leftPanelState.setNickname(userInfo?.user?.nickname ?: "")
        }
    }

    /**
     * An empty shop id returns before any cancel, so an existing loop keeps running. cancelAndJoin
     * waits for the previous loop to end. A TTL of 0 or less is logged and starts no loop, which
     * leaves no refresh loop running.
     */
    fun startUpdateDishesJob() {
        viewModelScope.launch {
            if (ShopUtil.getShopId2(shopRepository).isEmpty()) {
                return@launch
            }
            dishesJob?.cancelAndJoin()
            val displaySetting = DataCacheUtil.fetchDishDisplaySetting(
                dishRepository,
                ShopUtil.getShopId2(shopRepository)
            )
            var updateTTL: Long
            // The TTL depends on whether the display setting sorts by "sales". A TTL of 300000
            // makes the loop set the refresh event every 300000 ms.
            updateTTL = dishRepository.getUpdateTtl(
                ShopUtil.getShopId2(shopRepository),
                displaySetting?.sort == "sales"
            )
            if (updateTTL <= 0L) {
                LogUtils.log(
                    "Exception",
                    mapOf(
                        "func" to "startUpdateDishesJob",
                        "msg" to "updateTTL <= 0",
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
                return@launch
            }
            dishesJob = viewModelScope.launch {
                // Each pass waits updateTTL milliseconds, then asks for a menu update (as a push does).
                while (isActive) {
                    delay(updateTTL)
                    AppEvents.refreshEvent().value = "dish_list_auto_update"
                }
            }
        }
    }

    /**
     * The same value that getOrderDetail has already set is written again from a later coroutine.
     */
    private fun showOrderDetail(next: OrderDetailV4) {
        viewModelScope.launch {
            screen2ViewModel.orderDetail.value = next
        }
    }

    /**
     * An empty id returns without calling cb. A failed request is dropped silently and cb is not
     * called; cb runs only after the detail has been stored.
     */
    fun getOrderDetail(orderId: String, cb: () -> Unit) {
        if (orderId.isEmpty()) return
        viewModelScope.launch {
            val result = orderRepository.getOrderDetailV4(orderId, ShopUtil.getShopId2(shopRepository))
            if (result.isSuccess) {
                val value = result.getOrThrow()
                screen2ViewModel.orderDetail.value = value
                showOrderDetail(value)
                cb()
            }
        }
    }

    /**
     * An empty shop id counts as valid without any check. The return value of verifyToken is not
     * read; the answer comes from AuthManager.isTokenInvalid() afterwards.
     */
    private suspend fun verifyTokenValidity(): Boolean {
        val shopId = ShopUtil.getShopId2(shopRepository)
        if (shopId.isEmpty()) return true
        shopRepository.verifyToken(shopId)
        return !AuthManager.isTokenInvalid()
    }

    suspend fun getPrinterList(): List<PrinterEntity> {
        val shopId = ShopUtil.getShopId2(shopRepository)
        return printerRepository.getPrinterList(shopId)
    }

    /**
     * The print is marked manual, onFinish does nothing, and every printer receives the same
     * printData map.
     */
    fun printOrderTypeConvertPaper(printData: Map<String, Any>) {
        viewModelScope.launch {
            val printers = printerRepository.getPrintablePrinters(ShopUtil.getShopId2(shopRepository))
            PrinterHelper.print(
                "order_type_convert",
                printers,
                isManual = true,
                onFinish = { },
                buildData = { printData }
            )
        }
    }

    /**
     * The dialog is hidden before the flag is persisted under the key that init(false) reads.
     */
    fun saveFirstRunningDialogSetting() {
        // 异步去操作
        viewModelScope.launch {
            showFirstRunningDialog = false
            AppCache.putBoolean(Utils.getApp(), "preference_key_1st_running_dialog_show", true)
        }
    }

    fun setShopVersion(refresh: Boolean = true) {
        // The empty exception handler swallows any exception thrown in the block, which leaves the
        // tips in their reset state.
        viewModelScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, _ -> }) {
            expiredTipState.showFirstTip.value = false
            expiredTipState.showSecondTip.value = false
            expiredTipState.isExpired.value = false
            expiredTipState.shopName.value = ShopUtil.getShopName(shopRepository)
            val versionModel = ShopUtil.getShopVersion(shopRepository, refresh = refresh) ?: return@launch
            if (versionModel.items.isNotEmpty()) {
                // Only the item with the smallest expire_at drives the tips.
                versionModel.items.minByOrNull { it.expire_at }?.let { item ->
                    val expireAt = item.expire_at.toLong()
                    val now = TimeUtil.now()
                    // The status "expired" forces -1, whatever the timestamp says.
                    val leftTime = if (item.status == "expired") -1L else expireAt - now
                    expiredTipState.versionName.value = item.version_name ?: ""
                    // leftTime 129600000 gives 1.5, which rounds up to 2. The -1 of an expired
                    // item gives -0.0, and toLong turns that into 0.
                    expiredTipState.remainingDays.value = ceil(leftTime.toDouble() / 86400000).toLong()
                    // Configs at index 0, 1 and 2 control the first, second and third tip, and
                    // index 1 also supplies the image, phone and text. A null config counts as 1
                    // left day.
                    ExpiredConfigStore.getConfigs().forEachIndexed { index, config ->
                        val leftDays = config?.left_expiration_days ?: 1
                        if (index == 1) {
                            expiredTipState.image.value = config?.img ?: ""
                            expiredTipState.phone.value = config?.phone ?: ""
                            expiredTipState.text.value = config?.text ?: ""
                        }
                        // An expired version shows all three tips, and every config index repeats
                        // the same writes.
                        if (leftTime < 0L) {
                            expiredTipState.isExpired.value = true
                            expiredTipState.showFirstTip.value = true
                            expiredTipState.showSecondTip.value = true
                            expiredTipState.showThirdTip.value = true
                        } else {
                            val remainingDays = expiredTipState.remainingDays.value
                            // A remainingDays of 3 against left_expiration_days 7 shows that
                            // index's tip; against 2 it does not.
                            if (0L <= remainingDays && remainingDays <= leftDays) {
                                when (index) {
                                    0 -> expiredTipState.showFirstTip.value = true
                                    1 -> expiredTipState.showSecondTip.value = true
                                    2 -> expiredTipState.showThirdTip.value = true
                                }
                            }
                        }
                    }
                }
                // Returning here means the log below runs only when the version has no items.
                return@launch
            }
            LogUtils.log(
                "Exception",
                mapOf(
                    "shopName" to ShopUtil.getShopName(shopRepository),
                    "shopStoreCode" to ShopUtil.getShopStoreCode(shopRepository),
                    "shopId" to ShopUtil.getShopId2(shopRepository),
                    "shopInfo" to if (ShopUtil.getShopInfo(shopRepository) == null) "shopInfo\u4e3anull" else null,
                    "msg" to "shopVersion size is 0",
                    "callTrace" to LogUtils.getStackTrace()
                )
            )
        }
    }

    /**
     * Any callback registered earlier is unregistered first, so calling this again never leaves
     * two callbacks active.
     */
    fun registerNetworkCallback() {
        val connectivityManager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
        val callback = networkCallback
        if (callback != null && connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(callback)
        }

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                LogUtils.log(
                    "WebSocket",
                    mapOf(
                        "msg" to "networkChangeListener.onAvailable",
                        "userInfo_null" to (userInfo == null),
                        "timeoutJob_active" to (AppWebSocketManager.getInstance().timeoutJob?.isActive).orFalse(),
                        "needReconnect" to AppWebSocketManager.getInstance().needReconnect
                    ),
                    consoleDebug = true
                )
                // Without a loaded user, a new network does nothing.
                if (userInfo == null) return
                // A check starts only when the socket manager's own timeoutJob is not active. The
                // class's timeoutJob is a separate field, and it is cancelled and replaced here.
                val isMissionEnd = !(AppWebSocketManager.getInstance().timeoutJob?.isActive).orFalse()
                if (isMissionEnd) {
                    viewModelScope.launch {
                        timeoutJob?.cancel()
                        timeoutJob = launch {
                            if (verifyTokenValidity()) {
                                openWebSocket()
                            }
                        }
                    }
                }
            }

            // Losing the network only cancels the pending token check; it does not close the
            // socket.
            override fun onLost(network: Network) {
                super.onLost(network)
                timeoutJob?.cancel()
                timeoutJob = null
            }
        }

        if (connectivityManager != null) {
            // Listing several transport types matches a network with any one of them, and the
            // validated capability limits the callbacks to networks that passed connectivity
            // validation.
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback!!)
        }
    }

    // ---- Members the class's callers (and its own older half) use, joined to the ones above ----

    private fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)

    /** The customer display's state the gift card details of the shown order go to. */
    private val uiState = object {
        // The getter asks screen2ViewModel on every access, so it always reflects the display's
        // current holder.
        val giftCardDetails: MutableState<List<GiftCardDetailModel>?>
            get() = screen2ViewModel.getGiftCards()
    }

    /** The printer service binding MainActivity makes (PrinterStatusService). */
    val printerServiceConnection: ServiceConnection
        get() = serviceConnection

    /** MainActivity's start-up: user, websocket, shop detail and settings, delivery login, dish job, expiry tips. */
    fun loadData() = initShop()

    /**
     * The && operator short-circuits, so no token request is made while userInfo is null.
     */
    private suspend fun handleNetworkAvailable() {
        if (userInfo != null && verifyTokenValidity()) {
            openWebSocket()
        }
    }

    /**
     * Both fetches pass true, unlike the false used by updateShopSettingsAll.
     */
    private fun refreshShopSetting() {
        updateShopFullSetting(true)
        updatePaymentSetting(true)
    }

    /** Brings the main screen to the front so the PIN lock shows over it. */
    private fun lockScreen() = AnalyticsTracker.onLockScreen()

    /**
     * init(true) reloads only the user, socket, current shop and nickname.
     */
    private fun refreshShopInfo() = init(true)

    private fun startSyncTasks() = updateShopSettingsAll()

    /**
     * This sets the same value as the dish refresh loops.
     */
    private fun refreshOrderCounts() {
        AppEvents.refreshEvent().value = "dish_list_auto_update"
    }

    private fun uploadPrintRecords() = uploadPrinterSetting()

    /** A socket callback may reconnect while a user is signed in and the token is valid. */
    fun canReconnectWebSocket(): Boolean = userInfo != null && !AuthManager.isTokenInvalid()

    fun reconnectWebSocket() = openWebSocket()

    /** Opens the websocket for the user; a failed connect closes it again ([onFailure]). */
    private fun AppWebSocketManager.openWebSocket(userId: String, userToken: String, onFailure: () -> Unit) {
        // Only an exception thrown synchronously by connect reaches onFailure.
        try {
            connect(userId, userToken, MainViewModelSocketCallback(this@MainViewModel))
        } catch (e: Exception) {
            onFailure()
        }
    }

    /** Prints [buildData]'s content as a [paperType] receipt on each connected printer. */
    private suspend fun PrinterHelper.print(
        paperType: String,
        printers: List<PrinterEntity>,
        isManual: Boolean,
        onFinish: () -> Unit,
        buildData: () -> Map<String, Any>
    ) {
        // buildData is called once per printer callback. A null kitchen setting is replaced by a
        // default KitchenSetting().
        printReceipts(paperType, printers, onConnectedFailed = onFinish) { count, _, printer, kitchenSetting ->
            printOrderTypeConvert(this@MainViewModel, buildData(), count, paperType, printer, kitchenSetting ?: KitchenSetting())
        }
        // This runs after printReceipts returns, whether or not a printer failed to connect.
        onFinish()
    }

    // ---- The names MainActivity's collectors call: a setting pushed over the websocket is loaded
    // again without the cache (flag false), see AppWebSocketManager's flows ----

    fun setOrderEventHandled(flag: Boolean) = updatePaymentSetting(!flag) // the !flag lines take "refresh", not "use the cache"

    /**
     * This one passes flag through unchanged, as do setReceiptEventHandled, setAutoUpdateEnabled,
     * setFilterOn, setFilterExpanded, setEventPending and setRequestPending.
     */
    fun setTableEventHandled(flag: Boolean) = updateTableGroupSetting(flag)

    fun setCallEventHandled(flag: Boolean) = updateShopVersion(!flag)

    fun setShiftEventHandled(flag: Boolean) = updateCompanySetting(!flag)

    fun setReceiptEventHandled(flag: Boolean) = updateTopUpRuleSetting(flag)

    fun setAutoUpdateEnabled(flag: Boolean) = updateDeliverySetting(flag)

    fun setFilterOn(flag: Boolean) = updateExtraOptionSetting(flag)

    fun setFilterExpanded(flag: Boolean) = updateExtraNeedingSetting(flag)

    fun setEventPending(flag: Boolean) = updatePinSupportSetting(flag)

    /**
     * setUpdatePending(true) leads to updateSMSSetting(false).
     */
    fun setUpdatePending(flag: Boolean) = updateSMSSetting(!flag)

    fun setRequestPending(flag: Boolean) = updateCloudAutoPrintSetting(flag)

    fun setRefreshPending(flag: Boolean) = updateOnlineOrderStatusSetting(!flag)

    fun setLoading(flag: Boolean) = updateShopOperationSetting(!flag)

    /** The backend asks for this device's local printers ("LocalPrinter:Sync"): they are uploaded. */
    fun reloadPrinters() = uploadPrinterSetting()

    /** The menu changed ("dish_list_auto_update"): the shop's menu is downloaded and stored again. */
    fun autoUpdateDishList() {
        viewModelScope.launch {
            // Back to "updated" before the download, once the open pages have seen this update
            // (yield): a menu push from now on is a new value, emitted, and downloaded again.
            yield()
            AppWebSocketManager.dishListStateFlow.value = "dish_list_updated"
            val shopId = ShopUtil.getShopId2(shopRepository)
            if (shopId.isEmpty()) return@launch
            // An empty shop id returns only after the state has been reset to "dish_list_updated".
            // A null menu stores nothing.
            val displaySetting = DataCacheUtil.fetchDishDisplaySetting(dishRepository, shopId)
            val menu = dishRepository.getNewAllDishFromNet(shopId, displaySetting?.sort == "sales")
            if (menu != null) {
                dishRepository.insertIntoDbFrom(menu, shopId)
            }
        }
    }

    fun navigateTo(page: String) = changePage(page)

    /** Prints the order type conversion slip on the shop's printers. */
    fun reportOrderTypeConvert(printData: Map<String, Any>) = printOrderTypeConvertPaper(printData)

    /** Set once a quick-switch PIN login succeeded (the lock screen closes). */
    val quickSwitchPinLoginSuccess = mutableStateOf(false)

    fun setQuickSwitchPinLoginSuccess(success: Boolean) {
        quickSwitchPinLoginSuccess.value = success
        // A false result only updates the state. A true result also hides the lock through
        // MainLockState and runs init(true).
        if (success) {
            MainLockState.showing.value = false
            init(true)
        }
    }

    /** The shop was switched: everything shop-bound is loaded again for the new shop. */
    fun reloadShopData() {
        // init(false) does not include updateShopSettingsAll, so that call is made here.
        // onChangeShop then refreshes the name and tips with refresh false, and all three run
        // concurrently.
        init(false)
        updateShopSettingsAll()
        onChangeShop()
    }

    /** The network is back (false) or lost (true). */
    val networkError = mutableStateOf(false)

    fun setNetworkError(error: Boolean) {
        networkError.value = error
        // Only a restored network with a loaded user reopens the socket.
        if (!error && userInfo != null) {
            openWebSocket()
        }
    }

    // The customer display's states.
    fun screenRouter(): ScreenState = pageNav

    /**
     * This returns the same instance as screenRouter().
     */
    val flowState: ScreenState
        get() = pageNav

    fun orderDetailState(): HomeState = homeState

    fun checkoutState(): Screen2UiState = screen2ViewModel

    fun crmState(): LeftPanelState = leftPanelState

    fun startPlatformPolling(context: Context, platform: Platform) = startPoll(context, platform)

    fun stopPlatformPolling(context: Context, platform: Platform) = cancelPoll(context, platform)

    /** A platform account's login turned valid: its order polling starts. */
    fun onValid(context: Context, platform: Platform?) {
        // A null platform is ignored, so no polling starts.
        if (platform != null) startPoll(context, platform)
    }

    /** A platform account's login turned invalid: its order polling stops. */
    fun onInvalid(context: Context, platform: Platform?) {
        if (platform != null) cancelPoll(context, platform)
    }

    /** The delivery tab opened: the delivery settings are loaded again. */
    fun onDeliveryTabOpened() = updateDeliverySetting(false)

    /** MainActivity is going: the websocket, the network callback and the background jobs end. */
    fun release() {
        // The socket is closed first and the callback unregistered next. The field is set to null
        // so that a later registerNetworkCallback does not unregister the callback again. The jobs
        // are cancelled, but their fields keep the cancelled instances.
        closeWebSocket()
        networkCallback?.let { callback ->
            ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                ?.unregisterNetworkCallback(callback)
        }
        networkCallback = null
        timeoutJob?.cancel()
        dishesJob?.cancel()
        uploadPrintJob?.cancel()
    }

    /** Removes the main screen's pages (home, web page, cash drawer) from the activity. */
    fun dismissDialogs(supportFragmentManager: FragmentManager) = updateFragments(supportFragmentManager)

    /** The customer display's idle text: the shop it welcomes customers to. */
    val displayText: State<String> = derivedStateOf { pageNav.getWelcomeName() }

    /** The bill the customer display shows as paid. */
    val billModel: Screen2UiState
        get() = screen2ViewModel

    /**
     * This holds the last message that was confirmed; a blank message never replaces it.
     */
    private var lastBillMessage = ""

    /** A new bill message (an error of the paid bill) is confirmed once with [onConfirm]. */
    fun handleBillMessage(message: String, onConfirm: () -> Unit) {
        // For the sequence "E1", "E1", "E2", onConfirm runs for the first "E1" and for "E2". For
        // "E1", "", "E1" it runs only once, because the blank message is skipped.
        if (message.isNotBlank() && message != lastBillMessage) {
            lastBillMessage = message
            onConfirm()
        }
    }
}
