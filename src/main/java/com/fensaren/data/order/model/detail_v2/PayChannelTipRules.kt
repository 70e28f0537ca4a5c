package com.fensaren.data.order.model.detail_v2

import app.payment.PayChannelFormatter

/**
 * Pay channels whose tips can no longer be changed once their batch is settled: the card
 * terminals that adjust tips on the authorisation before settlement (PAX / payments hub, Dime,
 * Adyen terminals, GHL, RM ...).
 */
val SETTLED_NO_TIP_PAY_CHANNELS: Set<String> =
    PayChannelFormatter.payChannels.toSet() - setOf("stripe", "authorize_net", "finix")

/**
 * Pay channels that take no tips at all: stored value and vouchers (gift card, member balance,
 * coupons) and points.
 */
val NO_TIP_PAY_CHANNELS: Set<String> =
    setOf("gift_card", "balance", "stored_value", "member_balance", "coupon", "voucher", "points")

fun PayChannelFormatter.settledNoTipPayChannels(): Set<String> = SETTLED_NO_TIP_PAY_CHANNELS

fun PayChannelFormatter.noTipPayChannels(): Set<String> = NO_TIP_PAY_CHANNELS
