package app.order.format

/** A deduction (discount, voucher, exemption): the price with a minus sign when [isNegative]. */
fun Long?.formatDeduction(isNegative: Boolean = true): String = formatPrice(this, isNegative)
