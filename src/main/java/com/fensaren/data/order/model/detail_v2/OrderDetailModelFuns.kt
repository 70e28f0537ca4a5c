package com.fensaren.data.order.model.detail_v2

/**
 * The amounts of the order still handled at the counter: the offline pay info when there is one,
 * else the first pay info of the payment.
 */
fun OrderPaymentModel.getPaymentInfo(): PayInfo? =
    offline_payment?.pay_amount_infos?.firstOrNull() ?: pay_amount_infos?.firstOrNull()

/** The pay channel shown for a transaction: its sub channel when it has one, else the channel. */
fun BillTransactionModel.getPaymentMethodShow(): String =
    pay_sub_channel?.takeIf { it.isNotBlank() } ?: pay_channel.orEmpty()

/** The rate part of a fee's label, e.g. "(10%)" for a rate fee; empty for an amount fee. */
fun CalculateMethod.getRate(): String =
    if (type == "rate" && !value.isNullOrBlank()) "(${value}%)" else ""

/** How many of the value were chosen. */
fun Values.getQuantity(): Int = quantity

/** The quantity suffix of a chosen value, " x2"; empty for a single one. */
fun Values.getQuantityString(): String = if (quantity > 1) " x$quantity" else ""

/** The text coded into a dish label's QR code: the dish line id and its SKU. */
fun DishesItem.getQrCodeStr(): String = "$id|${skuId.orEmpty()}"

/** The rate of a fee charged by rate, as shown after its name (CalculateMethod.getRate), called as a plain function. */
@JvmName("rateOf")
fun getRate(calculateMethod: CalculateMethod): String = calculateMethod.getRate()

/** [getPaymentInfo] called with the payment as its argument. */
@JvmName("getPaymentInfoOf")
fun getPaymentInfo(payment: OrderPaymentModel): PayInfo? = payment.getPaymentInfo()
