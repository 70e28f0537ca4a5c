package app.order.format

/*
 * The price formatters as extensions on the amount, under the names the bill views call them by
 * (amount.formatPrice(), amount.formatDiscountPrice(isNegative), amount.formatSignedPrice()).
 */

fun Long?.formatPrice(): String = formatPrice(this)

fun Long?.formatDiscountPrice(isNegative: Boolean = false): String = formatPrice(this, isNegative)

fun Long?.formatSignedPrice(): String = formatSignedPrice(this)
