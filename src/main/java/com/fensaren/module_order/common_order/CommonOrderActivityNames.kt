package com.fensaren.module_order.common_order

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.customer.state.CustomerScreenState
import app.ui.state.LeftPanelState
import app.ui.state.ScreenState
import app.register.RegisterFormData
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_order.orderDetail.OrderCustomerSource
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import kotlinx.coroutines.Job
import order.detail.state.OrderDetailState

/*
 * Names CommonOrderActivity calls, pointed at the members that do the work (CommonOrderFragment
 * shows the same events handled by the real members: getBalanceState, getDishesInfoList,
 * handleCrmScan, getOrderPrintQueue().getCustomerSearch(), ...).
 */

/** The activity's coroutine jobs (cancelled when it finishes). */
val BaseActivity.jobs: MutableList<Job> get() = coroutineJobs

fun ScanGunManager.setScanListener(listener: ScanGunManager.ScanListener?) = setListener(listener)

fun ScanGunManager.handleKeyEvent(event: KeyEvent?): Boolean = onKeyEvent(event)

// ---- the new order's view model ----

/** A scan-to-pay / scan result (request code 1). */
fun CommonOrderViewModel.handleActivityResult(data: Intent) = handleCommonScanPay(data)

/** Sets the page up for the order the page was opened for. */
fun CommonOrderViewModel.initParams(params: EmptyPlaceOrderParamsModel?) = initPage(params)

/** The order as the customer screen shows it (type, cart, status). */
fun CommonOrderViewModel.orderInfo(): OrderDetailState = orderSaver

/** The balance kept for the resumed page (negative: reset to 0 before the dishes load again). */
fun CommonOrderViewModel.resumeTime(): MutableState<Long> = getBalanceState()

/** The dishes are loaded again (on resume). */
fun CommonOrderViewModel.loadOrder() = getDishesInfoList()

/** The order's customer panel. */
fun CommonOrderViewModel.memberState(): CustomerScreenState = getOrderPrintQueue()

/** The people dining, cleared with the customer. */
fun CommonOrderViewModel.memberDetail(): MutableState<Int?> = getPeopleDiningNumberState()

/** A scanned code: a member's code or a dish code. */
fun CommonOrderViewModel.handleScanCode(code: Any?) = handleCrmScan(code)

/** Puts the customer on the new order. */
fun CommonOrderViewModel.updateCustomer(customer: CustomerModel) = bindCustomer(customer)

fun CustomerScreenState.memberDialog(): CustomerSearch = getCustomerSearch()

fun CustomerScreenState.customer(): MutableState<CustomerModel> = customer

fun CustomerSearch.setShowing(show: Boolean) = setVisible(show)

fun CustomerSearch.inputState(): CustomerSearch.InputState = getInputState()

fun CustomerSearch.InputState.cardNumber(): MutableState<String> = getNfcCardNumber()

/** Whether the order's member may be cleared from the customer screen: nothing is in the cart yet. */
fun OrderDetailState.shouldClearMember(): Boolean = getCartItems().isEmpty()

// ---- the order detail view model as the new order's customer screen uses it ----

/** Customer screens of the new order: its table, customer and the displays' member panel. */
fun OrderDetailViewModel.initTable(tableId: String?, customer: CustomerModel?) {
    initPageForTableId(tableId, customer)
    initSecondScreen()
}

/** The customer displays shown (filled by initSecondScreen, refreshed on display changes). */
fun OrderDetailViewModel.cdsList(): SnapshotStateList<CDSModel> = cdsList

/** Which page the customer screen shows (0 pictures, 1 the member page). */
fun OrderDetailViewModel.screenConfig(): ScreenState = orderDetailCache

fun ScreenState.displayMode(): Int = state

/** The member panel of the customer screen. */
fun OrderDetailViewModel.memberViewState(): LeftPanelState = orderTabState.panel

/** The shop name the member page greets with. */
fun OrderDetailViewModel.accessTokenState(): State<String> = mutableStateOf(orderTabState.panel.title)

/** A member logged in on the customer screen is put on the order. */
fun OrderDetailViewModel.setCustomer(customer: CustomerModel) = bindCustomer(customer)

/** The member picked for the order. */
fun OrderDetailViewModel.orderMember(): OrderCustomerSource = orderSource

/** The member discount is worked out again (the order is loaded again). */
fun OrderDetailViewModel.refreshMemberDiscount() = refresh()

/** Takes the member off the order ([deleted]: the customer was deleted). */
fun OrderDetailViewModel.removeMember(deleted: Boolean) = disassociateOrder(deleted)

/** The phone number of the customer-screen sign-up form. */
val RegisterFormData.phone: String get() = phone_number
