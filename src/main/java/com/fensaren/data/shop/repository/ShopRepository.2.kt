package com.fensaren.data.shop.repository

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.apiErrorHandler
import app.log.LogUtils
import app.api.shop.ShopApi

class ShopRepository(
    private val context: Context,
    private val dataStore: ShopApi,
    private val shopId: String
) {

    suspend fun getEInvoiceSetting(shopId: String): EInvoiceSettingModel? {
        // The shopId argument is sent, not the one given to the constructor.
        val result = apiErrorHandler { dataStore.getEInvoiceSetting(shopId) }
        if (result.code != 0) return null
        // The setting is cached only when the call succeeded and returned data, so a failed call
        // leaves the last cached copy in place.
        result.data?.let { saveEInvoiceSetting(it) }
        return result.data
    }

    suspend fun saveOnlineOrderStatusSetting(orderStatusSetting: OnlineOrderStatusSettingModel) {
        // A fixed key, so one status setting is kept regardless of shop.
        val key = "online_order_status_setting"
        try {
            val shopInfoStr = GsonUtils.toJson(orderStatusSetting)
            CacheStore.putString(context, key, shopInfoStr)
        } catch (e: Exception) {
            // Failures are swallowed; they are only logged when the key is one of getCacheKeys(),
            // so other keys fail silently.
            if (key in getCacheKeys()) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        }
    }

    suspend fun getEInvoiceSettingFromLocal(): EInvoiceSettingModel? {
        val key = "e_invoice_setting"
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            // Nothing cached under this key
            if (key in getCacheKeys()) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
            return null
        }
        // Unparsable cached JSON yields null instead of throwing.
        return try {
            GsonUtils.fromJson(json, EInvoiceSettingModel::class.java)
        } catch (e: Exception) {
            if (key in getCacheKeys()) {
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
            null
        }
    }

    suspend fun savePaymentConfiguration(paymentConfiguration: PaymentConfigurationModel) {
        // The key is this repository's shopId alone, so a later save for the same shop replaces
        // the earlier one.
        val key = shopId
        try {
            val shopInfoStr = GsonUtils.toJson(paymentConfiguration)
            CacheStore.putString(context, key, shopInfoStr)
        } catch (e: Exception) {
            if (key in getCacheKeys()) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        }


    }
    suspend fun getOnGoingShiftStaffs(shopId: String): Result<List<OnGoingShiftStaffItemModel>> {
        val result = apiErrorHandler { dataStore.getOnGoingShiftStaffs(shopId) }
        // An empty staff list counts as a failure, just like a nonzero code or missing items, so
        // callers see success only with at least one staff.
        return if (result.code == 0 && result.data?.items != null && result.data?.items!!.isNotEmpty()) {
            Result.success(result.data?.items!!)
        } else {
            Result.failure(CommonApiException())
        }
    }
    suspend fun savePaymentTerminalConfig(config: PaymentTerminalConfigModel) {
        val shopInfo = getShopInfoFromLocal()
        // The key is prefixed with the cached shop's shopId, so terminal configs of different
        // shops never share an entry; with no cached shop info the prefix is the text "null".
        val key = "${shopInfo?.shopId}payment_terminal_config"
        try {
            val shopInfoStr = GsonUtils.toJson(config)
            CacheStore.putString(context, key, shopInfoStr)
        } catch (e: Exception) {
            if (key in getCacheKeys()) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
        }
    }

    suspend fun getOnlineOrderEntryConfig(shopId: String): Result<OnlineOrderEntryConfigModel> {
        val result = apiErrorHandler { dataStore.getOnlineOrderEntryConfig(shopId) }
        val data = result.data
        // Success needs both a zero code and non-null data.
        return if (result.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

}
