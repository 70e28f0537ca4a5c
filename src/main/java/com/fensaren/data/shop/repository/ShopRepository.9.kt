package com.fensaren.data.shop.repository

import android.content.Context
import api.GhlPayApi
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.CommonParamException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShopRepository (val context:Context,val dataStore: GhlPayApi,val shopId: String)   {

    // Shop setting
    suspend fun getShopSettingFromLocal(): ShopSettingModel? {
        val key = "shop_setting"
        // A missing key reads as "", so a cache miss and an empty stored value take the same path.
        val json = CacheStore.getString(context, key, "")
        var model: ShopSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            // Only keys in the watched list are reported
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf("func" to "getModel", "key" to key,
                        "stackTrace" to LogUtils.buildCallStack())
                )
            }
        } else {
            // Parse errors are swallowed and the method returns null. Callers cannot tell a
            // corrupt cache entry from a missing one.
            try {
                model = GsonUtils.fromJson(json, ShopSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("func" to "getModel", "key" to key,
                            "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack())
                    )
                }
            }
        }
        return model
    }
    /**
     * 直接从网络请求最新的ShopSetting
     */
    suspend fun getShopSettingPad(shopId: String): ShopSettingModel?{
        // The call stack is built before switching to the IO dispatcher, so the trace passed to
        // the API shows the caller rather than an IO worker thread.
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getShopSettingPad(callStack, shopId)
        }.apply{
            if (this.code != 0) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf("msg" to "Get ShopSetting from network failed!",
                        "stackTrace" to LogUtils.buildCallStack()),
                    force = true
                )
                // This return exits getShopSettingPad itself, not just the apply block, so on a
                // non-zero code the data is never read and the cache is left untouched.
                return null
            }
        }.data.also { model ->
            if (model != null) {
                // Only a non-null model is saved. A success code with null data returns null and
                // keeps the previous cached value.
                saveShopSetting(model)
            }
        }
    }


    // supplier
    suspend fun getShopSupplierManageFromLocal(): ShopSupplierManageModel? {
        val key = "supplier_manage"
        val json = CacheStore.getString(context, key, "")
        var model: ShopSupplierManageModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf("func" to "getModel", "key" to key,
                        "stackTrace" to LogUtils.buildCallStack())
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, ShopSupplierManageModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("func" to "getModel", "key" to key,
                            "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack())
                    )
                }
            }
        }
        return model
    }

    suspend fun getShopSupplierManagePad(supplierId: String): ShopSupplierManageModel? {
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getShopSupplierManagePad(callStack, supplierId)
        }.apply {
            if (this.code != 0) {
                // This returns from the whole function, so a failed response never reaches
                // saveShopSupplierManage.
                return null
            }
        }.data.also { model ->
            model?.let { saveShopSupplierManage(it) }
        }
    }


    // shop version
    suspend fun getShopVersion(shopId: String): Result<ShopVersionModel> {
        // An empty shopId fails before any network call is made.
        if (shopId.isEmpty()) {
            return Result.failure(CommonParamException("shopId can't be empty,call stack: ${LogUtils.buildCallStack()}"))
        }
        val map = mapOf("shop_id" to shopId)
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getShopVersion(callStack, map)
        }.apply {
            if (this.code != 0) {
                // A non-zero code becomes a failed Result that carries the server's msg, instead
                // of null as in the other fetches.
                return Result.failure(CommonApiException(this.msg))
            }
        }.data.let { data ->
            return if (data != null && !data.items.isNullOrEmpty()) {
                Result.success(data)
            } else {
                Result.failure(
                    CommonParamException(
                        "return data is invalid, call stack: ${LogUtils.buildCallStack()}"
                    )
                )
            }
        }
    }

    // Sms setting
    suspend fun getSmsSetting(shopId: String): SmsSettingModel?{
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getSmsSetting(callStack, shopId)
        }.apply {
            if (this.code != 0) {
                // On a non-zero code this returns null from getSmsSetting without touching the
                // cached SMS setting.
                return null
            }
        }.data.also { model ->
            model?.let { saveSmsSetting(it) }
        }
    }

    suspend fun getSmsSettingFromLocal(): SmsSettingModel? {
        val key = "sms_setting"
        val json = CacheStore.getString(context, key, "")
        var model: SmsSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf("func" to "getModel", "key" to key,
                        "stackTrace" to LogUtils.buildCallStack())
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, SmsSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf("func" to "getModel", "key" to key,
                            "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                            "stackTrace" to LogUtils.buildCallStack())
                    )
                }
            }
        }
        return model
    }

}
