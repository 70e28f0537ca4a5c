package com.fensaren.data.shop.repository

import android.content.Context
import app.api.shop.ShopApi
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetClient
import ghlpay.GhlPayApi
import settingsapi.SettingsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShopRepository(
    private val context: Context,
    private val shopApi: ShopApi,
    private val ghlPayApi: GhlPayApi,
) {
    private val settingsApi = NetClient.ApiHost.getInstance().createApi(SettingsApi::class.java)

    private val paymentConfigurationPreferenceKey = "preference_key_payment_configuration"

    suspend fun getDeliveryPlatformList(country: String): Result<List<DeliveryPlatformListItemModel>> {
        // Captured before switching to the IO dispatcher, so the logged stack is the caller's
        // rather than an IO worker's.
        val stackTrace = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            shopApi.getDeliveryPlatformList(stackTrace, country)
        }.let { response ->
            if (response.code == 0 && !response.data?.platform_list.isNullOrEmpty()) {
                // The check above rules out null data and a null list here.
                Result.success(response.data!!.platform_list!!)
            } else {
                // The failure carries no server code or message, so callers cannot tell the
                // failure causes apart.
                Result.failure(CommonApiException())
            }
        }
    }

    suspend fun saveCompanySetting(model: CompanySettingModel) {
        val key = "company_setting"
        try {
            val json = GsonUtils.toJson(model)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            // A save error is logged only for keys listed in getCacheKeys(); for any other key it
            // is dropped silently and the old cached value stays.
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
        }
    }

    suspend fun getDeliverySettingFromLocal(): DeliverySettingModel? {
        // Must match the key in saveDeliverySetting, or reads will never see what was saved.
        val key = "delivery_setting"
        // A missing entry comes back as an empty string.
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
            // With no usable cached string, callers get null, the same result as a parse failure.
            return null
        }
        return try {
            GsonUtils.fromJson(json, DeliverySettingModel::class.java)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
            // Unparseable JSON is treated like no cache at all, so callers cannot tell corruption
            // from absence.
            null
        }
    }

    suspend fun saveDeliverySetting(deliverySettingModel: DeliverySettingModel?) {
        val key = "delivery_setting"
        try {
            val json = GsonUtils.toJson(deliverySettingModel)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
        }
    }

    /**
     * A non-zero code or null data returns null and leaves the cache untouched; only data from a
     * code 0 response is written to the cache, on the caller's dispatcher.
     */
    suspend fun getDeliverySettingPad(shopId: String): DeliverySettingModel? {
        val stackTrace = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            settingsApi.getDeliverySettingPad(stackTrace, shopId)
        }.let { response ->
            if (response.code != 0)
                null
            else
                response.data?.also { data ->
                    saveDeliverySetting(data)
                }
        }
    }

    suspend fun saveEInvoiceSetting(model: EInvoiceSettingModel) {
        val key = "e_invoice_setting"
        try {
            val json = GsonUtils.toJson(model)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
        }
    }
}
