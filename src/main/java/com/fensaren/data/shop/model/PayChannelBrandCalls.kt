package com.fensaren.data.shop.model

/*
 * The provider checks for a single (nullable) settlement channel, as the shift settlement list asks
 * ShiftViewModel.getPayChannels(): none configured means none of these hold.
 */

fun isDeJaVooPay(channel: PayChannelListModel?): Boolean = channel?.isDeJaVooPay() == true

fun isWyndMePay(channel: PayChannelListModel?): Boolean = channel?.isWyndMePay() == true

fun isStripePay(channel: PayChannelListModel?): Boolean = channel?.isStripePay() == true

fun isSunbayPay(channel: PayChannelListModel?): Boolean = channel?.isSunbayPay() == true
