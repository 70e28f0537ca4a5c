package order.transaction.detail

import app.datacache.OrderTypeLabels

/** The order type's label; a gift card order shows as a gift card. */
fun OrderTypeLabels.orderTypeLabel(orderType: String, isGiftCard: Boolean): String =
    orderTypeLabel(orderType, isGiftCardOrder = isGiftCard)
