package com.fensaren.module_home.new_ui.view

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.paging.compose.LazyPagingItems
import app.callerid.CallerIdState
import app.common.util.MoneyFormatter
import app.datacache.OrderTypeLabels
import app.navigation.bar.HomeNavigationHelper
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.module_common.ui.ui_3_0.NewHomeWarnTipsViewType
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.new_ui.HomeViewModel
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoPair
import homestate.HomeState
import kotlinx.coroutines.flow.MutableStateFlow
import order.status.Order
import order.status.OrderStatus
import order.status.OrderStatusStrategy
import com.fensaren.data.order.model.isBarTab as isBarTabOrder
import com.fensaren.data.order.model.isGiftCard as isGiftCardOrder
import com.fensaren.data.order.model.isOrderPaid as isPaidOrder
import com.fensaren.module_common.model.hasOutOfDeliverySubOrder as hasOutOfDeliverySubOrders
import orderstatus.toLabel as statusLabel

// The members the home header, order list and order cards call, under the names they use.

// ---------- header entries ----------

/** The call-waiter entry shows while the shop has the call-waiter service on. */
fun HomeNavigationHelper.getCallServiceEnabledFlow(): MutableStateFlow<Boolean> = HomeState.fenveTixSetting

/** The caller ID entry shows while caller ID is on, has a port and the shop allows it. */
fun HomeNavigationHelper.getCallerIdEnabledFlow(): MutableStateFlow<Boolean> = showCallerIdEntryFlow

/** The cash drawer entry shows for users who may manage the cash drawer. */
fun HomeNavigationHelper.getCashDrawerEnabledFlow(): MutableStateFlow<Boolean> = HomeState.cashDrawerManage

/** The caller ID calls not handled yet (the entry's badge). */
fun CallerIdState.getCounter(): MutableStateFlow<Int> = counter

fun PrinterStatusManager.getHasConnectedPrinters(): MutableStateFlow<Boolean> = hasConnectedPrinters

/** The printers with failed or expired jobs, by kind ("Failed" / "Expired"). */
fun PrinterStatusManager.getPrinterInfoPairs(): SnapshotStateMap<String, List<PrinterInfoPair>> = printerInfoPairs

/** Opens the cash drawer (and records the opening). */
@Suppress("UNUSED_PARAMETER")
fun CashBoxViewModel.openCashDrawer(context: Context) = openCashBox()

fun DeliveryOrderListViewModel.getCanRefresh(): MutableState<Boolean> = canRefresh

/** The account list dialog of the delivery platforms is showing. */
val DeliveryAccountViewModel.veltaLiaEnabled: MutableState<Boolean>
    get() = isVeltaLiaEnabled

// ---------- order filters and cards ----------

/** The filter's title string. */
val OrderListFilterModel.stringRes: Int
    get() = titleRes

fun isBarTab(model: OngoingOrderItemModel): Boolean = model.isBarTabOrder()

fun isGiftCard(model: OngoingOrderItemModel): Boolean = model.isGiftCardOrder()

fun isOrderPaid(model: OngoingOrderItemModel): Boolean = model.isPaidOrder()

fun hasOutOfDeliverySubOrder(model: OngoingOrderItemModel): Boolean = model.hasOutOfDeliverySubOrders()

fun toLabel(status: OrderStatus): String = status.statusLabel()

/** The status the strategy gives the order. */
fun OrderStatusStrategy.statusOf(order: Order): OrderStatus = resolveStatus(order)

/** The order type's label; a missing type reads as empty. */
fun OrderTypeLabels.orderTypeLabel(platformCode: String?): String = orderTypeLabel(requestString = platformCode.orEmpty())

/** A missing amount shows as 0. */
fun MoneyFormatter.formatMoney(money: Long?): String = formatMoney(money ?: 0L)

/** A missing duration shows as 0 minutes. */
@Composable
fun OrderTimeView(duration: Long?, color: androidx.compose.ui.graphics.Color, maxWidth: Int) =
    OrderTimeView(duration = duration ?: 0L, color = color, maxWidth = maxWidth)

/** One order card: a tap opens the order, a double tap goes to quick checkout. */
@Composable
fun homeOrderItemView(
    item: OngoingOrderItemModel,
    withoutAccept: (OngoingOrderItemModel) -> Unit,
    onAccept: (OngoingOrderItemModel) -> Unit,
) = HomeOrderItemView(model = item, onClick = withoutAccept, onDoubleClick = onAccept)

/**
 * A home tip with the order list's argument names: [buttonText] is the trailing action's text,
 * [closeIcon] its icon; a tip with [hasPadding] has no trailing action.
 */
@Composable
fun HomeWarnTipsView(
    type: NewHomeWarnTipsViewType = NewHomeWarnTipsViewType.NORMAL,
    contentText: String,
    buttonText: String? = null,
    closeIcon: Int? = null,
    hasPadding: Boolean = false,
    buttonClick: () -> Unit,
) = HomeWarnTipsView(
    type = type,
    text = contentText,
    iconText = buttonText,
    icon = closeIcon ?: com.fensaren.module_common.R.drawable.ic_enter_right_svg,
    hideIcon = hasPadding,
    onClick = buttonClick,
)

// ---------- HomeViewModel under the names the header and the order list call ----------

fun HomeViewModel.getOrderFilters(): List<OrderListFilterModel> = orderFilters

fun HomeViewModel.getSelectedFilterIndex(): MutableState<Int> = selectedFilterIndex

/** Opens the search view and searches the keyword. */
fun HomeViewModel.searchOrders() = gotoSearchOrder()

/** The shop uses delivery platforms (and is not in a country without them). */
@JvmName("deliveryEnabledState")
fun HomeViewModel.getDeliveryEnabled(): MutableState<Boolean> = deliveryActivated

val HomeViewModel.deliveryEnabled: MutableState<Boolean>
    get() = deliveryActivated

/** Keeps the order list's paging items the page collected, for refresh. */
fun HomeViewModel.setOrderPagingItems(items: LazyPagingItems<OngoingOrderItemModel>?) {
    orderPagingItems = items
}

fun HomeViewModel.setSearchPagingItems(items: LazyPagingItems<OngoingOrderItemModel>?) {
    searchPagingItems = items
}

val HomeViewModel.orderPagingItemsSnapshot: LazyPagingItems<OngoingOrderItemModel>?
    get() = orderPagingItems

val HomeViewModel.searchPagingItemsSnapshot: LazyPagingItems<OngoingOrderItemModel>?
    get() = searchPagingItems
