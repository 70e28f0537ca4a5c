package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import app.common.ui.ToastManager
import app.common.util.MoneyFormatter
import app.common.util.ToastHelper
import com.fensaren.data.order.model.OrderCancelResultModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.createOrderRequestParams
import java.math.RoundingMode
import kotlinx.coroutines.coroutineScope

/*
 * The split parts of OrderDetailViewModel call some of its members, and of the repositories and
 * helpers it uses, by other names. These give those names to the real members, so the parts'
 * lines stand as written.
 */

// ---- state, by the accessor names the parts use ----

fun OrderDetailViewModel.getOrderDetail(): MutableState<OrderDetailModel?> = orderDetail

fun OrderDetailViewModel.getOrderIdState(): MutableState<String> = orderIdState

fun OrderDetailViewModel.getTableCode2(): String = tableCode2

fun OrderDetailViewModel.getSelectedIndex(): Int = selectedIndex

fun OrderDetailViewModel.getShopRepository() = shopRepository

fun OrderDetailViewModel.getOrderRepository(): OrderRepository = orderRepository

fun OrderDetailViewModel.getCRMRepository() = crmRepository

fun OrderDetailViewModel.getSelectedTabIndex(): MutableState<Int> = selectedTabIndex

fun OrderDetailViewModel.getSelectedDish(): MutableState<DishesItem?> = selectedDish

fun OrderDetailViewModel.getCanSplit(): MutableState<Boolean> = canSplit

fun OrderDetailViewModel.getHasNewSubOrders(): MutableState<Boolean> = hasNewSubOrders

fun OrderDetailViewModel.getOrderType(): MutableState<String> = orderType

fun OrderDetailViewModel.getCurrentUser() = currentUser ?: app.shift.ShopSettingsStore.currentUser.value

fun OrderDetailViewModel.getOrderSource() = customerState

val OrderDetailViewModel.seatNumState: MutableState<Int> get() = seatNumber

val OrderDetailViewModel.editingCart: MutableState<ShopCartModel?> get() = currentCartItem

fun OrderDetailViewModel.setCurrentUser(user: com.fensaren.data.user.model.User?) {
    currentUser = user
}

fun OrderDetailViewModel.setTableId(tableId: String) {
    this.tableId = tableId
}

fun OrderDetailViewModel.setSubmitting(submitting: Boolean) {
    this.submitting.value = submitting
}

fun OrderDetailViewModel.setOrderId(orderId: String) {
    this.orderId.value = orderId
}

fun OrderDetailViewModel.setPickUpCode(pickUpCode: String) {
    this.pickUpCode.value = pickUpCode
}

fun OrderDetailViewModel.setCustomerName(customerName: String) {
    this.customerName.value = customerName
}

/** A flag held as Compose state, read by calling it. */
internal operator fun MutableState<Boolean>.invoke(): Boolean = value

// ---- loading and applying the order ----

suspend fun OrderDetailViewModel.awaitOrderDetail() = getOrderDetailSync()

fun OrderDetailViewModel.refreshGiftCardSetting() = updateGiftCardSetting()

fun OrderDetailViewModel.updateOrderTypeLabel(model: OrderDetailModel) = updateOrderInfo(model)

fun OrderDetailViewModel.applyOrderDetail(model: OrderDetailModel) = updateOrderAction(model)

fun OrderDetailViewModel.loadEmployees() = getShopAccountList()

fun OrderDetailViewModel.updateSearchKeyword(keyword: String) {
    searchKeyword.value = keyword
}

fun OrderDetailViewModel.placeOrderFailed(error: Throwable) = handleOrderError(error, null)

suspend fun OrderDetailViewModel.onEventReceived(event: Any?) = CrmScanResultHandler(event, this).invoke()

suspend fun OrderDetailViewModel.handleReOrderResult(result: OrderCreateResultModel) =
    coroutineScope { ReOrderPrintLambda(this@handleReOrderResult, result).invoke(this) }

suspend fun printTemporaryCode(model: GenerateTableCodeModel, viewModel: OrderDetailViewModel) =
    coroutineScope { PrintTemporaryCodeLambda(model, viewModel).invoke(this) }

suspend fun OrderDetailViewModel.SubOrderConfirmSubmit(subOrderId: String) = SubOrderConfirmSubmit(this, subOrderId).invoke()

suspend fun OrderDetailViewModel.subOrderConfirmAllSubmit(subOrderId: String) = SubOrderConfirmAllSubmit(this, subOrderId).invoke()

suspend fun OrderDetailViewModel.DishRefundSubmit(model: DishRefundResultModel?) = DishRefundSubmit(this, model).invoke()

@Suppress("UNCHECKED_CAST")
suspend fun CancelOrderSuspend(viewModel: OrderDetailViewModel, result: Result<OrderCancelResultModel?>) =
    viewModel.cancelOrderSuspend(result as Result<OrderCancelResultModel>)

suspend fun PlaceOrderSuspend(viewModel: OrderDetailViewModel, model: OrderCreateResultModel) =
    viewModel.placeOrderSuspend(model)

suspend fun PrintKitchenReceiptSuspend(
    isNewOrder: Boolean,
    viewModel: OrderDetailViewModel,
    dishes: List<DishesItem>,
    subOrderTableNumber: String,
) = viewModel.printKitchenReceiptSuspend(isNewOrder, dishes.toMutableList(), subOrderTableNumber)

// ---- the order repository, by the names the parts use ----

suspend fun OrderRepository.cancelSubOrder(subOrderId: String) = subOrderCancel(subOrderId)

suspend fun OrderRepository.cancelAllSubOrders(shopId: String, orderId: String, subOrderList: List<String>) =
    subOrderCancelAll(shopId, orderId, subOrderList)

suspend fun OrderRepository.confirmSubOrder(shopId: String, subOrderId: String) = subOrderConfirm(shopId, subOrderId)

suspend fun OrderRepository.confirmAllSubOrders(shopId: String, orderId: String, subOrderIds: List<String>) =
    subOrderConfirmAll(shopId, orderId, subOrderIds)

suspend fun OrderRepository.markSubOrderAbnormal(subOrderId: String) = subOrderMarkAbnormal(subOrderId)

suspend fun OrderRepository.markSubOrderNormal(subOrderId: String) = subOrderMarkNormal(subOrderId)

suspend fun OrderRepository.urge(shopId: String, orderId: String) = orderUrge(shopId, orderId)

suspend fun OrderRepository.addDishesToTableOrder(
    shopId: String,
    orderId: String,
    orderType: String,
    remark: String,
    items: List<OrderCreateDishModel>,
    numberOfDiners: Int?,
) = tableOrderAddDishes(shopId, orderId, orderType, remark, items, numberOfDiners)

suspend fun OrderRepository.orderCancel(
    shopId: String,
    orderId: String,
    enum: String,
    commend: String? = null,
    pinCode: String,
    reasonMessage: String? = null,
) = orderCancel(shopId, orderId, enum, commend ?: reasonMessage.orEmpty(), pinCode)

suspend fun OrderRepository.orderTypeConvert(
    orderId: String,
    shopId: String,
    targetType: String,
    targetTableNum: String?,
    targetBarTabName: String?,
    diningNumber: Int? = null,
    numberOfDiners: Int? = null,
) = orderTypeConvert(orderId, shopId, targetType, targetTableNum, targetBarTabName, diningNumber ?: numberOfDiners)

suspend fun OrderRepository.subOrderConfirmAll(shopId: String, orderId: String, subOrderIds: List<String>) =
    subOrderConfirmAll(shopId, orderId, subOrderList = subOrderIds)

// ---- helpers of other classes ----

/** The order's cart line as sent when placing it. */
fun createOrderRequestParams(cart: ShopCartModel, openPrice: String, weight: Double?, seatNumber: String?): OrderCreateDishModel =
    cart.createOrderRequestParams(openPrice, weight, seatNumber)

/** [number] rounded to [decimalPlaces] places, as plain text with a '.' separator. */
fun MoneyFormatter.formatNumber(number: String, decimalPlaces: Int): String =
    (number.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO).setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString()

/** The loading message with no text. */
fun ToastManager.showDialog() = showMessage()

/** The generic failure toast. */
fun ToastHelper.showErrorRes() = showErrorRes(R.string.common_fail)

// ---- names of other classes the order detail's pieces use ----

/** The flag as a property: true only when it is true. */
val Boolean?.isTrue: Boolean get() = this == true

/** The status of an order under this strategy. */
fun order.status.OrderStatusStrategy.statusOf(order: order.status.Order): order.status.OrderStatus = resolveStatus(order)

/** Links the customer with the order's bill [orderNo]. */
suspend fun com.fensaren.data.crm.repository.CRMRepository.associateOrder(orderNo: String, orderId: String, shopId: String, userId: String?) =
    associateOrder(billId = orderNo, orderId = orderId, shopId = shopId, userId = userId)

/** The CRM member [userId] (shopId is the signed-in shop the repository already sends). */
suspend fun com.fensaren.data.crm.repository.CRMRepository.getCrmUserInfo(shopId: String, userId: String) = customerDetail(userId)

/** Prints the order / round through the print service with the order level as printType and the paper types as printAction. */
suspend fun com.fensaren.module_printer.printer.repository.PrintRepository.printOrder(
    shopId: String,
    orderId: String?,
    subOrder: String?,
    printType: String?,
    printAction: List<String>?,
): Int = printOrder(shopId = shopId, orderId = orderId, subOrderId = subOrder, orderLevel = printType, paperTypeList = printAction)

/** The order's id. */
val OrderDetailModel.id: String get() = orderId

/** Opens the order [orderId] on the detail screen and loads it. */
suspend fun transferOrderCoroutine(orderId: String, viewModel: OrderDetailViewModel) {
    viewModel.orderId.value = orderId
    viewModel.orderIdState.value = orderId
    viewModel.getOrderDetailSync()
}

/** Whether the shop's fees are worked out by the v2 fee engine, the only one ordering supports. */
fun app.common.util.ShopUtil.isFareV2Enabled(): Boolean = ShopFareSetting.version == "v2"

/**
 * The shop's fee engine version. The shop settings in this tree carry no fee version, so the version is
 * a device setting (system property orderpin.fare.version), v2 unless set otherwise.
 */
object ShopFareSetting {
    val version: String get() = System.getProperty("orderpin.fare.version") ?: "v2"
}

/** The CRM member for checkout; no member without an id. */
suspend fun com.fensaren.data.crm.repository.CRMRepository.customerDetailForCheckout(userId: String?) =
    customerDetailForCheckout(userId.orEmpty())

/** UserPermissionUtil.checkPermission with the permission named permissionStr. */
suspend fun app.common.util.UserPermissionUtil.checkPermission(permissionStr: String): Boolean = checkPermission(permission = permissionStr)

/** The customer screen's page. */
fun app.ui.state.ScreenState.setPage(page: Int) = setStep(page)

/** The signed-in user's id. */
suspend fun com.fensaren.data.user.repository.UserRepository.getUserId2(): String = getUserId()

/** Prints the order for [authMessage] (the print condition) on [targetDevices] (receipt kinds; null: the condition's default). */
suspend fun app.common.util.ShopUtil.changeShop(
    shopRepository: com.fensaren.data.shop.repository.ShopRepository,
    printModel: com.fensaren.data.order.model.OrderPrintModel,
    authMessage: String,
    targetDevices: List<String>?,
    delay: Long = 0L,
): Int {
    // The print waits [delay] seconds (the new round reaches the print service first).
    if (delay > 0) kotlinx.coroutines.delay(delay * 1000)
    return OrderPrintCalls.printOrder(shopRepository, authMessage, printModel, targetDevices)
}

/** The flag or a flag state's value. */
infix fun Boolean.or(state: MutableState<Boolean>): Boolean = this || state.value
