package orderstatusflow

import order.status.OrderStatus

/** The order statuses the home page compares with (see order.status.OrderStatus). */
object OrderStatusLabel {
    val WaitingToReceive: OrderStatus = OrderStatus.WaitingToReceive
}
