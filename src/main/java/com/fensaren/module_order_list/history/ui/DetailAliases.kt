package com.fensaren.module_order_list.history.ui

import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import event.history.HistoryEventBus
import kotlinx.coroutines.flow.MutableSharedFlow

/*
 * The detail view models under the names the history detail views use.
 */

internal val OrderDetailViewModel.isV4OrderState: MutableState<Boolean>
    get() = isV4OrderState()

internal val OrderDetailViewModel.detailIndexState: MutableState<Int>
    get() = getDetailIndexState()

internal val OrderDetailViewModel.orderStatusText: MutableState<String>
    get() = getOrderStatusText()

/** The order whose fees and payments the detail page shows. */
internal val OrderDetailViewModel.fareModel: OrderDetailModel
    get() = detailForDisplay

internal val HistoryEventBus.eventFlow: MutableSharedFlow<EventModel>
    get() = getEventFlow()

internal val DeliveryOrderDetailViewModel.detailIndexState
    get() = detailIndex

/**
 * Which history page the online order detail belongs to (the teleport slots of its drawer and
 * dialogs): the shop's own online orders of the in-store history (initPageData(true), then the
 * loaded order's platform) or the third-party history; both pages are on the order record page.
 */
internal val DeliveryOrderDetailViewModel.invoiceSupportedForDeliveryState
    get() = orderPinState

internal fun OrderDetailViewModel.initData() = initPageData()

/** Loads the (V4) order of the detail page. */
internal fun OrderDetailViewModel.loadOrderDetail(orderId: String, needInitTable: Boolean, needRefreshTable: Boolean) =
    initPage(orderId = orderId, isV4Order = true, isMButtonRefresh = needRefreshTable)

/** The pay channels an order can't be refunded on from the POS. */
internal fun app.payment.PayChannelFormatter.unsupportedRefundChannels(): List<String> =
    com.fensaren.module_checkout.model.refund_not_support_list

// The delivery detail's dialogs under the names the online history detail uses
internal val DeliveryOrderDetailViewModel.refundDialogState get() = refundConfirmDialogVisible
internal val DeliveryOrderDetailViewModel.refundNotAllowedDialogState get() = refundNotAllowedDialogVisible

/** The drawer of a delivery platform order of the history page. */
@androidx.compose.runtime.Composable
internal fun OnlineOrderDetailDrawer(
    visible: Boolean,
    drawerClosed: () -> Unit,
    orderDetailModel: com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel?,
) {
    app.order.drawer.OnlineOrderDetailDrawer(visible = visible, onDismissRequest = drawerClosed, model = orderDetailModel)
}

/** The shop's own email address (its domain is offered when typing a receipt address); the shop models carry none. */
internal val app.common.util.ShopUtil.shopEmail: String?
    get() = null
