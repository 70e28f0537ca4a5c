package com.fensaren.module_home.new_ui

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.common.util.ShopUtil
import app.event.EventBusHolder
import app.navigation.bar.HomeNavigationHelper
import app.order.route.OrderNavigator
import app.router.home.RouterHome
import app.util.DateFormatter
import androidx.paging.PagingData
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.data.order.model.ThirdPartyOngoingOrderCountModel
import com.fensaren.data.order.repository.OrderRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import com.fensaren.module_common.model.EventModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_login.LoginViewModel
import kotlinx.coroutines.launch
import order.status.Order
import order.status.OrderStatus
import order.status.OrderStatusStrategy

// The members the home page's event collectors and HomeViewModel call, under the names they use,
// on the fragment, its view models and the shop helpers.

// The fragment keeps its view models and player private; the collectors reach them through these.

internal val HomeFragment.homeViewModel: HomeViewModel
    get() = HomeFragment.homeViewModelOf(this)

internal val HomeFragment.shiftViewModel: ShiftViewModel
    get() = HomeFragment.shiftViewModelOf(this)

internal val HomeFragment.fenveTixViewModel: FenveTixViewModel
    get() = HomeFragment.fenveTixViewModelOf(this)

internal val HomeFragment.loginViewModel: LoginViewModel
    get() = HomeFragment.loginViewModelOf(this)

internal val HomeFragment.deliveryOrderListViewModel: DeliveryOrderListViewModel
    get() = HomeFragment.deliveryOrderListViewModelOf(this)

internal val HomeFragment.deliveryAccountViewModel: DeliveryAccountViewModel
    get() = HomeFragment.deliveryAccountViewModelOf(this)

internal val HomeFragment.mediaPlayer: MediaPlayer
    get() = HomeFragment.mediaPlayerOf(this)

/** The new-order reminder player. */
internal val HomeFragment.player: MediaPlayer
    get() = HomeFragment.mediaPlayerOf(this)

internal val HomeFragment.deliveryOrderListViewModelOf: DeliveryOrderListViewModel
    get() = HomeFragment.deliveryOrderListViewModelOf(this)

// ---------- delivery order list / accounts ----------

/** Whether the "merchant id not equal" paging notice shows. */
internal fun DeliveryOrderListViewModel.pagingEnabled(): MutableState<Boolean> = pagingEnabled

/** Shows (true) or hides the "store disconnected" tip of the delivery platforms. */
internal fun DeliveryOrderListViewModel.setFilterEnabled(enabled: Boolean) {
    filterEnabled = enabled
}

/** The platform service went abnormal (true) or back to normal: the same tip as [setFilterEnabled]. */
internal fun DeliveryOrderListViewModel.setServiceAbnormal(abnormal: Boolean) = setFilterEnabled(abnormal)

/** Whether the platform accounts are logged in (the service can be reached). */
internal suspend fun DeliveryOrderListViewModel.checkServiceStatus(): Boolean = checkPlatformLoginStatus()

/** The account list dialog is showing. */
internal fun DeliveryAccountViewModel.accountListDialogVisible(): MutableState<Boolean> = isVeltaLiaEnabled

// ---------- shift ----------

/** The shop changed: the shift summary and the current shift reload. */
internal fun ShiftViewModel.refreshShop() {
    initData()
    reloadShiftData()
}

/** Back to the first attendance mode after a lock or a shop change. */
internal fun ShiftViewModel.scrollToPosition(position: Int) = setAttendanceMode(position)

/** Reloads the current shift, showing the loading state when [showLoading]. */
internal fun ShiftViewModel.refreshShifts(showLoading: Boolean) {
    viewModelScope.launch {
        queryCurrentShift(showLoading, null)
    }
}

/** Opens shift management, or the cash count that starts a shift. */
internal fun ShiftViewModel.jumpToShiftPage() {
    viewModelScope.launch {
        RouterHome.toStartShiftOrManagement(getAttendanceStatusRole(), currentShiftState.value != null)
    }
}

/** Another staff member signed in with a PIN: the shift data reloads for them. */
internal fun ShiftViewModel.onQuickSwitchLogin() = refreshShop()

/**
 * The auto batch settlement error dialog is showing (raised on main_event_auto_batch_settlement_error,
 * lowered by the dialog's buttons): the view model's flag that AutoBatchSettlementErrorDialog shows on.
 */
val ShiftViewModel.batchSettlementError: MutableState<Boolean>
    get() = getIsTerminalLoading()

/** The same flag under the name AutoBatchSettlementErrorDialog reads. */
val ShiftViewModel.isTerminalLoading: MutableState<Boolean>
    get() = batchSettlementError

// ---------- login ----------

/** Loads the PIN quick-switch setting; [onLock] runs when the screen is to be locked. */
internal fun LoginViewModel.initQuickSwitch(onLock: () -> Unit) = initQuicklySwitchMode(onLock)

/** After a shop change the PIN quick-switch setting reloads for the new shop. */
internal fun LoginViewModel.doAfterLogin(onLock: () -> Unit) = initQuicklySwitchMode(onLock)

/** The PIN login (lock screen) of the quick switch; pinLoginVisible is the lock screen's logout warning. */
internal fun LoginViewModel.setPinLoginVisible(visible: Boolean) {
    setPinSwitchEnabled(visible)
}

// ---------- orders ----------

/** The order type a filter picks. */
val OrderListFilterModel.filterSubType: FilterSubType
    get() = subType

/** Whether the (possibly signed-out) user has [permission]. */
internal fun User?.checkPermission(permission: String): Boolean = this?.permissions?.contains(permission) == true

/** The status the strategy gives the order. */
internal fun OrderStatusStrategy.label(order: Order): OrderStatus = resolveStatus(order)

// ---------- shop ----------

/** The status of the shop's subscription (the version that expires first), e.g. "expired". */
internal suspend fun ShopUtil.getShopStatus(shopRepository: ShopRepository): String? =
    getShopVersion(shopRepository)?.items?.minByOrNull { it.expire_at }?.status

/** Loads the shop's time zone from the server (the shop's net info). */
@Suppress("UNUSED_PARAMETER")
internal suspend fun ShopUtil.syncShopNetInfo(shopRepository: ShopRepository, shopId: String, zoneId: String, force: Boolean) =
    DateFormatter.syncTimeZone(shopRepository, shopId)

// ---------- HomeViewModel under the names the event collectors call ----------

/** The delivery platform login was opened from the home tip and has not come back yet. */
fun HomeViewModel.deliveryLoginShowing(): MutableState<Boolean> = orderListVisible

/** New orders play the reminder sound (the notification sound setting). */
fun HomeViewModel.isSoundEnabled(): Boolean = soundEnabled

fun HomeViewModel.shouldPlay(): Boolean = soundEnabled

fun HomeViewModel.shouldStartPlayer(): Boolean = soundEnabled

/** An order changed: the order counts of the header reload. */
fun HomeViewModel.reloadOrders() = loadOrderProcessingCount()

/** An order changed (e.g. it was checked out): the order list reloads. */
fun HomeViewModel.refreshCurrentOrder() = refreshOrder()

fun HomeViewModel.refresh() = refreshOrder()

fun HomeViewModel.update() = loadOrderProcessingCount()

/** A self-order sub-order came in: the counts and the list reload. */
fun HomeViewModel.resetCustomData() = loadOrderProcessingCount()

fun HomeViewModel.refreshCustomData() = refreshOrder()

/** The shop changed: the page loads again, the shop's settings from the server. */
fun HomeViewModel.loadOrders() = initPage(true)

/** Reloads the counts and the list when [value] is true. */
fun HomeViewModel.onValueChanged(value: Boolean) {
    if (value) {
        loadOrderProcessingCount()
        refreshOrder()
    }
}

/** A shop setting changed: the page's settings load again (from the server when [force]). */
fun HomeViewModel.showSetting(force: Boolean) {
    viewModelScope.launch {
        initPageItem(force)
    }
}

fun HomeViewModel.bindShiftViewModel(shiftViewModel: ShiftViewModel) = loadShiftDetail(shiftViewModel)

/** The caller ID setting changed: whether the header shows its entry is worked out again. */
fun HomeViewModel.loadOrderExtras() {
    viewModelScope.launch {
        CallerIdSettingCoroutine().invoke()
    }
}

fun HomeViewModel.isIgnoringBatteryOptimizations2(): Boolean = isIgnoringBatteryOptimizationsNow()

// ---------- ongoing orders ----------

/**
 * The ongoing orders for [params] (see orderquery.buildOrderQuery), page by page. Each page
 * reports its list model to [normalServingCB] (IVU numbering, order tips); the first page also
 * reports the open delivery-platform orders to [thirdPartyCountCB].
 */
fun OrderRepository.getOrderPagingItemsFor(
    params: Map<String, Any>,
    normalServingCB: (OrderPinOngoingOrderListModel) -> Unit,
    thirdPartyCountCB: (ThirdPartyOngoingOrderCountModel) -> Unit,
): Flow<PagingData<OngoingOrderItemModel>> =
    getOngoingOnlineOrderList(
        params,
        { filter -> thirdPartyCountCB(thirdPartyCountOf(filter.pickedCount())) },
        normalServingCB,
    )

/**
 * The open delivery-platform orders the paging source picked: a ThirdPartyOngoingOrderCountModel,
 * or (while the source only counts them) their number, taken as delivery orders.
 */
private fun thirdPartyCountOf(picked: Any?): ThirdPartyOngoingOrderCountModel =
    picked as? ThirdPartyOngoingOrderCountModel ?: ThirdPartyOngoingOrderCountModel(self_delivery = picked as? Int ?: 0)

// ---------- navigation ----------

/** Works out again whether the header shows the caller ID entry. */
suspend fun HomeNavigationHelper.updateShowCallerIdEntry() = updateShowCallerIDEntry()

/**
 * Opens shift management, or (without the ongoing-shifts permission and with no current shift,
 * [returnResult] false) the cash count that starts a shift.
 */
suspend fun RouterHome.openShiftSetting(returnResult: Boolean) =
    RouterHome.toStartShiftOrManagement(haveCurrentShift = returnResult)

/** The order pages' navigator itself (OrderNavigator.instance). */
internal val OrderNavigator.instance: OrderNavigator
    get() = this

/** The PIN quick-switch events (lock screen, switch success / failure). */
internal val EventBusHolder.events: MutableSharedFlow<EventModel>
    get() = eventFlow
