/*
 * Gives the history fragments short names for event flows, view model state and load calls held by
 * other types. Each declaration forwards to a single getter, property or method.
 */
package com.fensaren.module_order_list.history

import app.orderlist.events.OrderListEventBus
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.detail.model.OrderListEventModel
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.history.in_store.view_model.GalneVelViewModel
import event.history.HistoryEventBus
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import com.fensaren.module_common.model.EventModel

/*
 * The names the history fragments call, pointed at the members that hold them.
 */

internal val HistoryEventBus.eventFlow: MutableSharedFlow<EventModel>
    get() = getEventFlow()

/**
 * This has the same name and getter as the order detail package's alias, so history code can read
 * events without importing that package.
 */
internal val OrderListEventBus.events: MutableStateFlow<OrderListEventModel?>
    get() = getEvents()

/**
 * Paired with the delivery version below, this lets callers read detailIndexState on either detail
 * view model. Here it comes from a getter, and there from the detailIndex property.
 */
internal val OrderDetailViewModel.detailIndexState
    get() = getDetailIndexState()

/** Reading it checks the refund permission of the user again. */
internal val OrderDetailViewModel.refundPermission: Unit
    get() = getRefundPermission()

internal val DeliveryOrderDetailViewModel.detailIndexState
    get() = detailIndex

/**
 * isOrderPin is passed straight to initPageData.
 */
internal fun DeliveryOrderDetailViewModel.reloadOrder(isOrderPin: Boolean) = initPageData(isOrderPin)

/**
 * Both loadOrder and loadOrderDetail forward to getDeliveryOrderDetail, so either name loads the
 * same order.
 */
internal fun DeliveryOrderDetailViewModel.loadOrder(orderId: String) = getDeliveryOrderDetail(orderId)

internal fun DeliveryOrderDetailViewModel.loadOrderDetail(orderId: String) = getDeliveryOrderDetail(orderId)

/** The loaded rows of the in-store history list. */
internal val GalneVelViewModel.pagingDatas
    get() = lazyPagingItems

/**
 * A refresh of the third-party history re-reads its parameters and requests the list again through
 * refreshParamsAndRequest.
 */
internal fun com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel.refresh() =
    refreshParamsAndRequest()
