package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.apiErrorHandler
import android.content.Context
import api.GhlPayApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import app.log.LogUtils
class ShopRepository(val context: Context, val dataStore: GhlPayApi) {

    val shopId: String = ""

    suspend fun getShopLogoLocal(): String {
        // This must match the key the logo is written under, or every read falls through to the
        // empty default.
        val key = "shop_logo"
        var logo = ""
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            // Only tracked keys report a missing cache value
            if (getCacheKeys().contains(key)) {
                // Every cache reader reports under func "getModel", so the key field is what tells
                // the reports apart.
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        } else {
            // A parse failure is swallowed, so a corrupt cache value yields the empty default, the
            // same result as a missing one.
            try {
                logo = GsonUtils.fromJson(json, String::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
        // The result is never null. An absent or unreadable cache returns "", so callers should
        // test for empty rather than null.
        return logo
    }

    suspend fun getShopOrgSettingFromLocal(): ShopOrgSettingModel? {
        val key = "org_setting"
        val json = CacheStore.getString(context, key, "")
        var model: ShopOrgSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        } else {
            // On a parse failure the model stays null, so callers see a corrupt cache the same way
            // as an absent one.
            try {
                model = GsonUtils.fromJson(json, ShopOrgSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
        return model
    }

    /**
     * This reads the cache_module_setting key and returns null on a miss or a parse failure. Only
     * tracked keys get a report.
     */
    suspend fun getShopOperateSettingCache(): ShopOperateSettingModel? {
        val key = "cache_module_setting"
        val json = CacheStore.getString(context, key, "")
        var model: ShopOperateSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, ShopOperateSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
        return model
    }

    suspend fun getShopOrgSetting(shopId: String): ShopOrgSettingModel? {
        val response = apiErrorHandler {
            dataStore.getShopOrgSetting(shopId = shopId)
        }
        // The cache is written only when the code is 0 and data is non-null. A code of 0 with null
        // data still returns null, as a non-zero code does.
        if(response.code == 0) {
            response.data?.let {
                saveShopOrgSetting(it)
            }
            return response.data
        } else {
            return null
        }
    }

  suspend fun getShopOperateSetting(shopId: String): Result<ShopOperateSettingModel> {
        val data = apiErrorHandler {
            dataStore.getShopOperateSetting(shopId = shopId)
        }
        // Both a missing payload and a non-zero code become the same CommonApiException, so
        // callers cannot tell an empty response from a rejected one. Nothing is written to the
        // cache here, unlike the org and online-order fetches.
        return data.data?.let {
            if (data.code == 0) {
                Result.success(it)
            } else {
                Result.failure(CommonApiException())
            }
        }?: Result.failure(CommonApiException())
    }


    suspend fun getShopOnlineOrderStatusSetting(shopId: String): OnlineOrderStatusSettingModel? {
        val response = apiErrorHandler {
            dataStore.getShopOnlineOrderSetting(shopId = shopId)
        }

        // Same rule as getShopOrgSetting: the cache is saved only on code 0 with non-null data,
        // and null is returned otherwise.
        if(response.code == 0) {
            response.data?.let {
                saveOnlineOrderStatusSetting(it)
            }
            return response.data
        } else {
            return null
        }
    }

    /**
     * The key here must match the one saveOnlineOrderStatusSetting writes, or this always returns
     * null.
     */
    suspend fun getShopOnlineOrderStatusSettingLocal(): OnlineOrderStatusSettingModel? {
        val key = "online_order_status_setting"
        val json = CacheStore.getString(context, key, "")
        var model: OnlineOrderStatusSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, OnlineOrderStatusSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack()
                        )
                    )
                }
            }
        }
        return model
    }
}
