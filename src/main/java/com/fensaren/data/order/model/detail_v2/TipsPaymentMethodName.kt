package com.fensaren.data.order.model.detail_v2

import app.payment.PayChannelFormatter

/** How a tip was paid, as shown next to its amount ("Cash", "PAX", …); "" when unknown. */
fun getTipsPaymentMethodName(paymentMethod: String?): String =
    if (paymentMethod.isNullOrEmpty()) "" else PayChannelFormatter.payChannelName(paymentMethod)
