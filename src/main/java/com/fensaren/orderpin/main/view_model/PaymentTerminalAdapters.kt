package com.fensaren.orderpin.main.view_model

import app.payment.PayChannelFormatter
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.EventModel

/*
 * The payment-terminal view models call some repository members and models under other names or
 * parameter names; these forward to the members that do the work.
 */

/** An app event of the given type (EventModel.event). */
internal fun EventModel(type: String, data: Any? = null): EventModel = EventModel(event = type, data = data)

/** The shop's terminals of [platform]; with [isNetwork] false a cached list is used when there is one. */
internal suspend fun ShopRepository.getThirdPartyTerminalList(
    shopId: String,
    platform: String,
    isNetwork: Boolean,
): List<ThirdPartyTerminalItemModel>? = getThirdPartyTerminalList(shopId, platform, useCache = !isNetwork)

/** Removes the pairing of terminal [terminalId] with this device ([cashDrawerId]: the device's id). */
internal suspend fun ShopRepository.deleteThirdPartyTerminal(
    shopId: String,
    platform: String,
    terminalId: String,
    cashDrawerId: String,
): Result<Boolean> = deleteThirdPartyTerminal(shopId, platform, terminalId, posId = cashDrawerId)

/** The terminals of [partner] paired with this device ([timestamp]: the device's id). */
internal suspend fun ShopRepository.getThirdPartyTerminalListFromNet(
    shopId: String,
    partner: String,
    timestamp: String,
): ThirdPartyTerminalListModel? = getThirdPartyTerminalListFromNet(shopId, partner, terminalId = null, posId = timestamp)

/**
 * The card readers of pay channel [payChannel] on platform [platformStr]; [isDefault] asks the
 * backend to check each one's connection too.
 */
internal suspend fun ShopRepository.getPayDeviceList(
    shopId: String,
    payChannel: String,
    platformStr: String,
    isDefault: Boolean,
): Result<List<PayDeviceListItemModel>> = getPayDeviceList(shopId, payChannel, platformStr, checkConnect = isDefault)

/** The card readers of a pay channel and method, without a connection check. */
internal suspend fun ShopRepository.getPayDeviceList(
    shopId: String,
    platform: String,
    method: String,
): Result<List<PayDeviceListItemModel>> = getPayDeviceList(shopId, platform, method, checkConnect = null)

/** The pay platform the device list was asked for. */
internal val PayDeviceListItemModel.requestPlatform: String?
    get() = reqPayPlatform

/** The channel's name as shown; "" for none. */
internal fun PayChannelFormatter.format(payChannel: String?): String = format(payChannel.orEmpty())
