package app.delivery.drawer

import order.status.OrderStatus
import order.status.OrderStatusStrategyProvider

// The order status objects under the names the status views use (the shared object itself).

internal val OrderStatus.instance: OrderStatus
    get() = this

internal val OrderStatusStrategyProvider.instance: OrderStatusStrategyProvider
    get() = this
