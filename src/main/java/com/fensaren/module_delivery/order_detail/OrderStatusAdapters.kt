package com.fensaren.module_delivery.order_detail

import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider

// The order status objects under the names the status views use (the shared object itself).

internal val OrderStatus.instance: OrderStatus
    get() = this

internal val OrderStatusStrategyProvider.instance: OrderStatusStrategyProvider
    get() = this

/** Whether the order is paid on delivery (cash on delivery). */
internal fun com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel.is_cod(): Boolean? = is_cod
