package com.fensaren.data.shop.repository

import android.content.Context
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.CommonApiException
import payment.GhlPayApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShopRepository {

    /**
     * These must be assigned before any method that uses them runs. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataStore: GhlPayApi
    private lateinit var context: Context
    private lateinit var shopId: String


    /*
    * Loads the third-party terminal list from the local cache or from the network.
    * */
    suspend fun getThirdPartyTerminalList(
        shopId: String,
        platform: String,
        useCache: Boolean
    ): List<ThirdPartyTerminalItemModel>? {
        // An empty shopId is only logged here and execution continues. The network call
        // substitutes the locally stored id.
        if (shopId.isEmpty()) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "shopId is empty",
                    "useCache" to useCache,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
        var model: ThirdPartyTerminalListModel? = getThirdPartyTerminalListFromLocal(shopId)

        // The miss is logged on every call, whether or not the cache is going to be used.
        if (model == null || model.items?.isEmpty() == true) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "local ThirdPartyTerminalList is empty",
                    "useCache" to useCache,
                    "fromLocal" to model,
                    "shopId" to shopId,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }

        // With an empty shopId the cached list is returned whenever it has items, even if useCache
        // is false. A cache entry with no items always falls through to the network.
        if (useCache || shopId == "") {
            if (model != null && model.items?.isEmpty() == false) {
                return model.items
            }
        }

        model = getThirdPartyTerminalListFromNet(shopId, platform)
        if (model == null) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "getThirdPartyTerminalListFromNet failed",
                    "useCache" to useCache,
                    "shop" to shopId,
                    "platform" to platform,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            return null
        }
        // save
        saveThirdPartyTerminalList(shopId, model)


        if (useCache) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "getThirdPartyTerminalListFromNet success",
                    "useCache" to useCache,
                    "shop" to shopId,
                    "list" to model,
                    "platform" to platform,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
        return model.items
    }

    suspend fun getThirdPartyTerminalListFromLocal(shopId: String): ThirdPartyTerminalListModel? {
        // The cache key is the shop id plus a fixed suffix, so each shop keeps its own list. For
        // example, "S1" gives "S1third_party_terminal_list".
        val key = shopId + "third_party_terminal_list"
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            // only keys that are expected to be cached are reported
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
            return null
        }
        return try {
            GsonUtils.fromJson(json, ThirdPartyTerminalListModel::class.java)
        } catch (e: Exception) {
            // A parse failure is reported under the same expected-keys rule and then treated as a
            // cache miss.
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
            null
        }
    }

    suspend fun getThirdPartyTerminalListFromNet(
        shopId: String,
        platform: String,
        terminalId: String? = null,
        posId: String? = null
    ): ThirdPartyTerminalListModel? {
        var tempShopId: String
        if (shopId.isEmpty()) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalListFromNet",
                    "msg" to "shopId is empty",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            // With no shopId given, the request uses the id stored locally.
            tempShopId = getShopIdFromLocal()
        } else {
            tempShopId = shopId
        }

        // The stack is captured before switching to the IO dispatcher, so the log carries the
        // caller's stack instead of the worker thread's.
        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                dataStore.getThirdPartyTerminalList(platform, tempShopId, terminalId, posId)
            } catch (e: Exception) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getThirdPartyTerminalListFromNet",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                // The exception is rethrown after logging, so transport errors reach the caller as
                // exceptions. Only a nonzero response code becomes null.
                throw e
            }
        }


        // Any nonzero code yields null, which the caller treats as a failed fetch.
        if (json.code == 0) {
            return json.data as ThirdPartyTerminalListModel?

        }
        return null
    }


    suspend fun getTimezoneInfoShopList(userId: String): Result<List<TimezoneInfoShopListItemModel>> {
        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                dataStore.getTimezoneInfoShopList(userId)
            } catch (e: Exception) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getTimezoneInfoShopList",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                throw e
            }
        }
        // Success needs both code 0 and at least one item. A list with no items is reported as a
        // failure, just like an error code.
        if (json.code == 0 && !((json.data as TimezoneInfoShopListModel?)?.items.isNullOrEmpty())) {
            val data = json.data as TimezoneInfoShopListModel
            return Result.success(data.items!!)
        }
        return Result.failure(CommonApiException())
    }

    // upgrade
    suspend fun checkUpgradePopup(
        deviceType: String,
        shopId: String,
        orgId: String
    ): UpgradePopupModel? {
        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                dataStore.checkUpgradePopup(deviceType, shopId, orgId)
            } catch (e: Exception) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "checkUpgradePopup",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                throw e
            }
        }

        // A nonzero code yields null rather than an exception.
        if (json.code == 0) {
            return json.data as UpgradePopupModel?
        }
        return null
    }

    suspend fun getTimezoneShopInfo(shopId: String): Result<TimezoneShopInfoModel> {
        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                dataStore.getTimezoneShopInfo(shopId)
            } catch (e: Exception) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getTimezoneShopInfo",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                throw e
            }
        }
        // A nonzero code or missing data maps to CommonApiException, while transport errors still
        // throw.
        if (json.code == 0 && json.data != null) {
            return Result.success(json.data!!)
        }
        return Result.failure(CommonApiException())
    }

}
