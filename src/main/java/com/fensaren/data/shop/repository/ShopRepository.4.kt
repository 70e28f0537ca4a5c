package com.fensaren.data.shop.repository

import android.content.Context
import api.PaymentApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils

/**
 * Model saves log and swallow serialization or store failures, so callers never see them.
 */
class ShopRepository(
    private val context: Context,
    private val paymentApi: PaymentApi,
    private val paymentConfigurationKey: String,
) {

    suspend fun saveShopInfo(shopModelItem: ShopModelItem) {
        try {
            val json = GsonUtils.toJson(shopModelItem)
            CacheStore.putString(context, "shop", json)
        } catch (e: Exception) {
            // Only failures on registered cache keys are reported
            if (getCacheKeys().contains("shop")) {
                LogUtils.writeLog("Exception", mapOf("func" to "saveModel", "key" to "shop",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.buildCallStack()))
            }
        }
        // These saves sit outside any try, so an exception here ends the method before the logo
        // and the logging identifiers are set. A failed save of the shop JSON above does not stop
        // them.
        CacheStore.putString(context, "cur_shop_id", shopModelItem.shopId)
        CacheStore.putString(context, "cur_shop_name", shopModelItem.name)
        try {
            val json = GsonUtils.toJson(shopModelItem.logo)
            CacheStore.putString(context, "shop_logo", json)
        } catch (e: Exception) {
            if (getCacheKeys().contains("shop_logo")) {
                LogUtils.writeLog("Exception", mapOf("func" to "saveModel", "key" to "shop_logo",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.buildCallStack()))
            }
        }
        val shopCode = shopModelItem.store_code
        // setCustomKey takes a non-null String, so a missing store code is sent as an empty
        // string.
        FirebaseCrashlytics.getInstance().setCustomKey("store_code", shopCode ?: "")
        LogUtils.shopId = shopModelItem.shopId
        LogUtils.shopName = shopModelItem.name
    }

    suspend fun getPaymentConfiguration(shopId: String): Result<PaymentConfigurationModel?> {
        // Captured on the caller's side so a failed request can be traced back to it
        val stackTrace = LogUtils.buildCallStack()
        val res = withContext(Dispatchers.IO) {
            try {
                paymentApi.getPaymentConfiguration(shopId)
            } catch (e: Exception) {
                LogUtils.writeLog("Exception", mapOf("func" to "getPaymentConfiguration",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to stackTrace))
                // Rethrown after logging, so request errors reach the caller as exceptions rather
                // than as a Result.failure.
                throw e
            }
        }
        // Any non-zero code becomes a failure, and the cached configuration is left unchanged.
        if (res.code != 0) {
            return Result.failure(CommonApiException())
        }
        val config = res.data
        if (config != null) {
            savePaymentConfiguration(config)
        }
        // Success can carry null data, and then the cache is not touched, so the local copy may
        // still hold an earlier configuration.
        return Result.success(res.data)
    }

    suspend fun saveShopOrgSetting(model: ShopOrgSettingModel) {
        try {
            val json = GsonUtils.toJson(model)
            CacheStore.putString(context, "org_setting", json)
        } catch (e: Exception) {
            if (getCacheKeys().contains("org_setting")) {
                LogUtils.writeLog("Exception", mapOf("func" to "saveModel", "key" to "org_setting",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.buildCallStack()))
            }
        }
    }

    /**
     * 从本地获取支付配置信息
     */
    suspend fun getPaymentConfigurationFromLocal(): PaymentConfigurationModel? {
        // This key comes from the constructor, unlike the fixed literal keys used by the save
        // methods.
        val key = paymentConfigurationKey
        val json = CacheStore.getString(context, key, "")
        var model: PaymentConfigurationModel? = null
        // When g0_2.e holds for the stored text, nothing is parsed and null is returned.
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key,
                    "stackTrace" to LogUtils.buildCallStack()))
            }
        } else {
            // An unparsable entry also yields null instead of throwing.
            try {
                model = GsonUtils.fromJson(json, PaymentConfigurationModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key,
                        "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack()))
                }
            }
        }
        return model
    }

    suspend fun saveShopSetting(shopSettingModel: ShopSettingModel) {
        try {
            val json = GsonUtils.toJson(shopSettingModel)
            CacheStore.putString(context, "shop_setting", json)
        } catch (e: Exception) {
            if (getCacheKeys().contains("shop_setting")) {
                LogUtils.writeLog("Exception", mapOf("func" to "saveModel", "key" to "shop_setting",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.buildCallStack()))
            }
        }
    }
}
