package com.fensaren.data.shop.repository

import android.content.Context
import api.GhlPayApi
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.PayChannelModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils

/**
 * Reads shop data through GhlPayApi and caches shop models in CacheStore as JSON.
 */
class ShopRepository(
    private val context: Context,
    private val dataStore: GhlPayApi,
    private val shopId: String
) {
    /**
     * Cache write errors are swallowed, so the caller never learns that the save failed.
     */
    suspend fun savePinLoginShopInfo(shopInfo: PinLoginShopInfoModel) {
        val key = "pin_login_shop_info"
        try {
            CacheStore.putString(context, key, GsonUtils.toJson(shopInfo))
        } catch (e: Exception) {
            // Failures are only reported for registered cache keys
            if (getCacheKeys().contains(key)) {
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

    /**
     * This uses the shopId parameter, not the one the repository was built with.
     */
    suspend fun getPayChannel(shopId: String): Result<PayChannelModel> {
        val stackTrace = LogUtils.buildCallStack()
        val resp = withContext(Dispatchers.IO) {
            dataStore.getPayChannel(shopId)
        }
        val data = resp.data
        // A zero code with null data is also a failure.
        return if (resp.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun saveShiftSetting(model: ShiftSettingModel) {
        val key = "shift_setting"
        try {
            CacheStore.putString(context, key, GsonUtils.toJson(model))
        } catch (e: Exception) {
            // Failures are only reported for registered cache keys
            if (getCacheKeys().contains(key)) {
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

    suspend fun getPayDeviceList(
        shopId: String,
        platform: String,
        method: String,
        checkConnect: Boolean?
    ): Result<List<PayDeviceListItemModel>> {
        val stackTrace = LogUtils.buildCallStack()
        val resp = withContext(Dispatchers.IO) {
            dataStore.getPayDeviceList(
                shopId = shopId,
                payPlatform = platform,
                payMethod = method,
                isCheckConnect = checkConnect
            )
        }
        return if (resp.code == 0) {
            val list = resp.data?.device_list
            // A success code with a null or empty device list still counts as a failure.
            if (!list.isNullOrEmpty()) {
                Result.success(list.map {
                    PayDeviceListItemModel(
                        device_id = it.device_id,
                        is_need_cancel = resp.data!!.is_need_cancel,
                        name = it.name,
                        isConnect = it.isConnect,
                        isEnable = it.isEnable,
                        description = it.description,
                        model = it.model,
                        platform = it.platform,
                        method = it.method,
                        merchantCode = it.merchantCode,
                        reqPayPlatform = platform,
                        reqPayMethod = method
                    )
                })
            } else {
                Result.failure(CommonApiException())
            }
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun saveShopFullSetting(model: ShopFullSettingModel) {
        val key = "shop_full_setting"
        try {
            CacheStore.putString(context, key, GsonUtils.toJson(model))
        } catch (e: Exception) {
            // Failures are only reported for registered cache keys
            if (getCacheKeys().contains(key)) {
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
        // This runs outside the try, so the store code is written even when saving the full
        // setting failed, and any exception here reaches the caller. A missing base_info or
        // store_code stores an empty string.
        CacheStore.putString(context, "cur_store_code", model.base_info?.store_code ?: "")
        // Unlike the cache write above, this receives null, not an empty string, when the store
        // code is missing.
        LogUtils.storeCode = model.base_info?.store_code
    }
}
