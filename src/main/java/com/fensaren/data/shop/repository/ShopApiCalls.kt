/*
 * Adapts ShopApi requests to the names and argument shapes their callers use. Most functions pass
 * a shop id straight through, and a few pack their arguments into the query map the request
 * expects. Six take a stack trace and wrap the request in apiErrorHandler. The rest return the
 * ShopApi reply as it is, so their failures are not caught here. ShopSourceApi widens two replies
 * to nullable data, and no function here keeps state.
 */
package com.fensaren.data.shop.repository

import app.api.shop.ShopApi
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PayChannelModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopAccountListModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.apiErrorHandler

/*
 * ShopRepository's calls of the shop service under the names and parameters it uses, each served
 * by the ShopApi request of that name. The ones taking a stack trace first run through
 * apiErrorHandler, so a failed request comes back as an error reply logged with the caller's stack.
 */

internal suspend fun ShopApi.getOnlineOrderEntryConfig(shopId: String): BaseModel<OnlineOrderEntryConfigModel> =
    queryOnlineOrderEntryConfig(mapOf("shop_id" to shopId))

internal suspend fun ShopApi.getPayChannel(shopId: String): BaseModel<PayChannelModel> = getPayChannels(shopId)

internal suspend fun ShopApi.getShopOnlineOrderSetting(shopId: String): BaseModel<OnlineOrderStatusSettingModel> =
    getOnlineOrderStatusSetting(shopId)

/**
 * Inside the lambda ShopApi is the receiver, so getShopSetting(shopId) calls the one-argument
 * request rather than anything in this file.
 */
internal suspend fun ShopApi.getShopSettingPad(stackTrace: String, shopId: String): BaseModel<ShopSettingModel> =
    apiErrorHandler(stackTrace) { getShopSetting(shopId) }

internal suspend fun ShopApi.getShopSupplierManagePad(stackTrace: String, supplierId: String): BaseModel<ShopSupplierManageModel> =
    apiErrorHandler(stackTrace) { getSupplierManage(supplierId) }

/**
 * The params map goes to listShopVersions unchanged, so the caller decides every key of the query.
 */
internal suspend fun ShopApi.getShopVersion(stackTrace: String, params: Map<String, Any>): BaseModel<ShopVersionModel> =
    apiErrorHandler(stackTrace) { listShopVersions(params) }

/**
 * This is not recursion: the lambda's one-argument getSmsSetting resolves to ShopApi's own
 * request, because this extension needs two arguments.
 */
internal suspend fun ShopApi.getSmsSetting(stackTrace: String, shopId: String): BaseModel<SmsSettingModel> =
    apiErrorHandler(stackTrace) { getSmsSetting(shopId) }

/**
 * The query holds only the country, for example mapOf("country" to "MY").
 */
internal suspend fun ShopApi.getDeliveryPlatformList(stackTrace: String, country: String): BaseModel<DeliveryPlatformListModel> =
    apiErrorHandler(stackTrace) { queryDeliveryPlatforms(mapOf("country" to country)) }

internal suspend fun ShopApi.getDeliverySettingPad(stackTrace: String, shopId: String): BaseModel<DeliverySettingModel> =
    apiErrorHandler(stackTrace) { getDeliverySetting(shopId) }

/** The third-party terminals of a platform in a shop, narrowed to one terminal / POS when given. */
internal suspend fun ShopApi.getThirdPartyTerminalList(
    platform: String,
    shopId: String,
    terminalId: String?,
    posId: String?,
): BaseModel<ThirdPartyTerminalListModel> = listThirdPartyTerminals(
    buildMap {
        // platform and shop_id are always sent; the two keys below are added only when their
        // argument is non-null.
        put("platform", platform)
        put("shop_id", shopId)
        // A null terminalId leaves the key out instead of sending a null value, so the list is not
        // narrowed by terminal.
        terminalId?.let { put("terminal_id", it) }
        posId?.let { put("pos_id", it) }
    }
)

/**
 * Same name as the ShopApi request it calls, but that request takes a single map, so overload
 * resolution picks it over this four-argument extension.
 */
internal suspend fun ShopApi.deleteThirdPartyTerminal(
    platform: String,
    shopId: String,
    terminalId: String,
    posId: String,
): BaseModel<Any> = deleteThirdPartyTerminal(
    mapOf("platform" to platform, "shop_id" to shopId, "terminal_id" to terminalId, "pos_id" to posId)
)

/** The signed-in user's permissions in the shop, asked as a tablet. */
internal suspend fun ShopApi.queryPermission(shopId: String): BaseModel<UserPermission> =
    getUserPermission(shopId, "tablet")

internal suspend fun ShopApi.isShopPinLoginSupport(shopId: String): BaseModel<PinLoginSupportModel> =
    getPinLoginSupport(shopId)

internal suspend fun ShopApi.updateOperateSetting(params: Map<String, Any>): BaseModel<Any> =
    updateShopOperateSetting(params)

internal suspend fun ShopApi.getShopAccountList(shopId: String): BaseModel<ShopAccountListModel> =
    getShopAccounts(shopId)

internal suspend fun ShopApi.getShopDetail(params: Map<String, Any>): BaseModel<ShopModelItem> =
    queryShopItem(params)

internal suspend fun ShopApi.upsertThirdPartTerminal(model: ThirdPartyTerminalItemModel): BaseModel<Any> =
    upsertThirdPartyTerminal(model)

/** The shop service as this package's request handlers call it: replies whose data may be null. */
internal class ShopSourceApi(private val shopApi: ShopApi) {

    // Narrows the reply type only: the fields come from ShopApi.getUserPermission, with the device
    // passed by the caller.
    suspend fun getUserPermission(shopId: String, device: String): BaseModel<UserPermission?> =
        shopApi.getUserPermission(shopId = shopId, deviceType = device).withNullableData()

    suspend fun upsertThirdPartyTerminal(model: ThirdPartyTerminalItemModel): BaseModel<Any?> =
        shopApi.upsertThirdPartyTerminal(model).withNullableData()

    // Builds a new BaseModel from the same xid, code, msg, reason and data, changing only the
    // declared type to T? so callers must handle missing data.
    private fun <T> BaseModel<T>.withNullableData(): BaseModel<T?> = BaseModel(xid, code, msg, reason, data)
}
