package com.fensaren.module_home.change_schedule.shift_detail.view

import app.payment.PayChannelFormatter

/*
 * The pay-channel names of the shift tips dialog's payment-method row.
 */

/**
 * Channels of an order that get no tips button: the ones a tip can't be added to afterwards (points,
 * stored balance, gift cards, online / on-delivery payments) and cash, whose button is always added last.
 */
internal fun PayChannelFormatter.excludedChannels(): List<String> =
    listOf("cash", "points", "balance", "gift_card", "online_payment", "cod", "cash_on_delivery", "pay_in_store")

/** The channel as shown to the cashier. */
internal fun PayChannelFormatter.getChannelName(source: String): String = payChannelName(source)
