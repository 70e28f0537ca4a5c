package orderstatus

import order.status.OrderStatus
import order.status.toLabel as statusLabel

/** The status's label (see order.status.toLabel). */
fun OrderStatus.toLabel(): String = statusLabel()
