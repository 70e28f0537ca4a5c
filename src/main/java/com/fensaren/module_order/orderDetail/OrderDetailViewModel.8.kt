package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SeatDishListItemModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import app.customer.state.CustomerScreenState
import events.MainEventBus
import extensions.orFalse
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lock.ScreenLocker
import panel.LeftPanelState
import panel.SelectionPanelState
import selection.SelectionSource
import order.status.Order
import tables.TableEventBus
import app.common.util.ShopUtil
import app.common.util.ToastHelper

/**
 * Holds the Compose state for the order detail screen and its dialogs, and runs order actions
 * against the repositories.
 */
class OrderDetailViewModel : OrderBaseViewModel {

    private val shopRepository: ShopRepository
    private val printerRepository: PrinterRepository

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
        get() = submittingState.value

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
        CustomerScreenState.clear()
        MainEventBus.navigateTo("home")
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
        barTabId = model.bar_tab_id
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
                ToastHelper.showMessage(R.string.order_price_changed_success)
            }.onFailure {
                ToastHelper.showFailed()
            }
        }
    }

    // Copies the current order state into the shared cart state
    fun syncCartState() {
        cartState.orderContext = orderContext
        cartState.remark = remark.value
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
                MainEventBus.mainEvents.emit(EventModel("main_event_refresh_order"))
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
}
