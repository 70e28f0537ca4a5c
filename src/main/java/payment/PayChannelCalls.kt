package payment

import app.payment.PayChannelFormatter

/** The display name of a pay channel (see PayChannelFormatter.formatPayChannel). */
fun formatPayChannel(payChannel: String, paySubChannel: String? = "", paymentForm: String? = ""): String =
    PayChannelFormatter.formatPayChannel(payChannel, paySubChannel, paymentForm)

/** The title of a payment line (see PayChannelFormatter.formatPayChannel). */
fun payChannelTitle(payChannel: String, paySubChannel: String? = "", paymentForm: String? = ""): String =
    PayChannelFormatter.formatPayChannel(payChannel, paySubChannel, paymentForm)
