package app.printer.settlement

import app.payment.PayChannelFormatter
import app.printer.helper.PrintDispatcher

/*
 * Names the settlement printers call on PrintDispatcher and PayChannelFormatter, passed to the
 * real members.
 */

fun PrintDispatcher.Companion.getInstance(): PrintDispatcher = PrintDispatcher.dispatcher

fun PayChannelFormatter.format(channel: String?, subChannel: String?, paymentForm: String?): String =
    payChannelName(channel ?: "", subChannel, paymentForm)
