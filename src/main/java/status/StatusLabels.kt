package status

import app.delivery.DeliveryStatusLabels

/** The label of a delivery platform order's status. */
fun toStatusLabel(status: String?): String = DeliveryStatusLabels.toStatusLabel(status.orEmpty())
