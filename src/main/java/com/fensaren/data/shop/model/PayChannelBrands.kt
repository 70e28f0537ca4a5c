package com.fensaren.data.shop.model

/*
 * Which card-terminal provider a pay channel is (PayChannelListModel.enum), for the channels whose
 * terminals the app drives itself.
 */

/** WyndMe (Finix cloud terminals). */
fun PayChannelListModel.isWyndMePay(): Boolean = enum == "finix"

/** WalLee terminals. */
fun PayChannelListModel.isWalLeePay(): Boolean = enum == "wallee"

/** Stripe Terminal. */
fun PayChannelListModel.isStripePay(): Boolean = enum == "stripe"

/** Adyen terminals. */
fun PayChannelListModel.isAdyenPay(): Boolean = enum == "adyen"

/** Sunbay terminals. */
fun PayChannelListModel.isSunbayPay(): Boolean = enum == "sunbay"

/** Whether any of the channels is of that provider. */
fun List<PayChannelListModel>?.isDeJaVooPay(): Boolean = this?.any { it.isDeJaVooPay() } == true

fun List<PayChannelListModel>?.isWyndMePay(): Boolean = this?.any { it.isWyndMePay() } == true

fun List<PayChannelListModel>?.isWalLeePay(): Boolean = this?.any { it.isWalLeePay() } == true

fun List<PayChannelListModel>?.isStripePay(): Boolean = this?.any { it.isStripePay() } == true

fun List<PayChannelListModel>?.isSunbayPay(): Boolean = this?.any { it.isSunbayPay() } == true

@JvmName("isDeJaVooPayOf")
fun isDeJaVooPay(channels: List<PayChannelListModel>?): Boolean = channels.isDeJaVooPay()

@JvmName("isWyndMePayOf")
fun isWyndMePay(channels: List<PayChannelListModel>?): Boolean = channels.isWyndMePay()

@JvmName("isWalLeePayOf")
fun isWalLeePay(channels: List<PayChannelListModel>?): Boolean = channels.isWalLeePay()

@JvmName("isStripePayOf")
fun isStripePay(channels: List<PayChannelListModel>?): Boolean = channels.isStripePay()

@JvmName("isSunbayPayOf")
fun isSunbayPay(channels: List<PayChannelListModel>?): Boolean = channels.isSunbayPay()
