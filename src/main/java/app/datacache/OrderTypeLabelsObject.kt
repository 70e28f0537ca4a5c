package app.datacache

/**
 * The order type label (orderTypeLabel of OrderTypeLabels.kt) under the object name the
 * settlement printers import: app.datacache.OrderTypeLabels.orderTypeLabel(type).
 */
object OrderTypeLabels {
    fun orderTypeLabel(
        requestString: String,
        isBarTabOrder: Boolean = false,
        isGiftCardOrder: Boolean = false
    ): String = app.datacache.orderTypeLabel(requestString, isBarTabOrder, isGiftCardOrder)
}
