package com.fensaren.module_order_list.detail.view_model

import app.orderlist.events.OrderListEventBus
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.data.order.model.detail_v2.BillRefundTransactionModel
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.detail.model.OrderListEventModel
import kotlinx.coroutines.flow.MutableStateFlow
import order.status.Order

/*
 * The names the order detail code of this package calls, pointed at the members that hold them.
 */

internal val OrderListEventBus.events: MutableStateFlow<OrderListEventModel?>
    get() = getEvents()

internal suspend fun UserRepository.getUserId2(): String = getUserId()

internal fun BillRefundResultModel.getRefund_record_id(): String? = refund_record_id

internal fun BillInfoVO.getCheckoutRecordId(): String? = checkoutRecordId

internal fun BillInfoVO.getRefundRecordId(): String? = refundRecordId

internal fun BillRefundTransactionModel.copy(amount: Long?): BillRefundTransactionModel =
    copy(refund_amount = amount)

internal fun BillRefundTransactionModel.copy(tipsAmount: Long): BillRefundTransactionModel =
    copy(refund_tips_amount = tipsAmount)

/** One kitchen / receipt print on one printer, reporting an error through [onError]. */
internal suspend fun PrinterRepository.printKitchenTicket(
    shopId: String,
    orderId: String,
    receiptType: String,
    extendId: String,
    printerEntity: PrinterEntity?,
    count: Int,
    kitchenSetting: KitchenSetting?,
    onError: (String) -> Unit,
    deviceSn: String,
) = queryContentAndPrint(
    shopId = shopId,
    orderId = orderId,
    receiptType = receiptType,
    extendId = extendId,
    printerEntity = printerEntity,
    count = count,
    kitchenSetting = kitchenSetting,
    onFailure = onError,
)

internal val OrderDetailViewModel.orderStatusText
    get() = getOrderStatusText()

internal fun OrderDetailViewModel.toOrderStatusInfo(orderDetail: OrderDetailV4): Order =
    buildOrderStatusInfo(orderDetail)

internal val OrderDetailViewModel.payChannelList
    get() = getPayChannelList()

internal val OrderDetailViewModel.refundInventoryState
    get() = getRefundInventoryState()

internal fun order.status.OrderStatusStrategy.getStatus(order: Order) = resolveStatus(order)

/** The pay channels whose refunds run on a payment terminal. */
internal fun app.payment.PayChannelFormatter.terminalPayChannels(): Set<String> = hubPaxAdyChannels

/** Records the click that leads to the home page (before the screen locks after a refund). */
internal fun analytics.AnalyticsTracker.ClickTracker.click() = track()
