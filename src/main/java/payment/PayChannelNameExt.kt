package payment

import app.payment.PayChannelFormatter

/** The display name of a pay channel code with its sub channel, e.g. "stripe" + "pos". */
fun String.formatPayChannelName(subChannel: String?): String =
    PayChannelFormatter.payChannelName(this, subChannel)

/** The display name of a pay channel with its sub channel. */
fun getPayChannelName(payChannel: String?, subChannel: String?): String =
    PayChannelFormatter.payChannelName(payChannel ?: "", subChannel)
