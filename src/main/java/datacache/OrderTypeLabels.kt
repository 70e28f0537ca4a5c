package datacache

/** The display text of an order type ("in-store", "take_away", …). */
fun orderTypeLabel(orderType: String): String = app.printer.helper.orderTypeLabel(orderType)
