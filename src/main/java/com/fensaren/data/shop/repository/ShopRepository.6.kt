package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.apiErrorHandler
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.CommonDataNullException
import com.fensaren.project_common.net.CommonParamException
import ghlpay.GhlPayApi
import app.log.LogUtils

class ShopRepository {

    lateinit var dataStore: GhlPayApi

    /**
     * Methods that take a shopId parameter use the parameter, not this property.
     */
    lateinit var shopId: String

    /**
     * This must be set before updateShopOperateSettingCache runs, because the cache write needs
     * it.
     */
    lateinit var context: Context

    suspend fun setPinLoginEnable(enable: Boolean) {
        // Nothing is saved when no PIN login info is stored yet.
        val shopInfo = getPinLoginShopInfo()
        if (shopInfo != null) {
            shopInfo.enable = enable
            savePinLoginShopInfo(shopInfo)
        }
    }

    suspend fun getShiftSetting(
        shopId: String,
    ): ShiftSettingModel? {
        val response = apiErrorHandler {
            shopApi.getShiftSetting(shopId)
        }
        // Nothing is cached on a non-zero code or on null data, so the saved shift setting keeps
        // its previous value.
        if (response.code != 0) return null
        response.data?.let {
            saveShiftSetting(it)
        }
        return response.data
    }

    suspend fun updateOperateSetting(
        shopId: String,
        operateSetting: ShopOperateSettingModel,
        fieldList: List<String>,
    ): BaseModel<Any> {
        val uploadData = mapOf(
            "fields" to fieldList,
            "operate_setting" to operateSetting,
            "shop_id" to shopId,
        )
        return apiErrorHandler {
            shopApi.updateOperateSetting(uploadData)
        }
    }

    suspend fun getShopAccountList(shopId: String): Result<List<ShopAccountListItemModel>> {
        val response =
            apiErrorHandler {
                shopApi.getShopAccountList(shopId)
            }
        if (response.code == 0) {
            // A null or empty item list fails the same way as a non-zero code, so an empty account
            // list never comes back as success.
            if (!response.data?.items.isNullOrEmpty()) {
                return Result.success(response.data!!.items!!)
            }
        }
        return Result.failure(CommonApiException())
    }

    /**
     * 更新店铺操作设置缓存
     * 1. 通过接口获取
     * 2. 保存到本地
     */
    suspend fun updateShopOperateSettingCache(shopId: String): ShopOperateSettingModel? {
        val result = getShopOperateSetting(shopId)
        if (result.isSuccess) {
            val shopOperateSettingModel = result.getOrNull()
            // Save as JSON in the local cache; a failed save is only logged for known cache keys
            val key = "cache_module_setting"
            try {
                val json = GsonUtils.toJson(shopOperateSettingModel)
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
            // The fetched model is returned even when the cache write threw.
            return shopOperateSettingModel
        }
        return null
    }

    suspend fun getShopDetailModel(shopId: String): Result<ShopModelItem> {
        if (shopId.isEmpty()) {
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "func" to "getShopDetailModel",
                    "errMsg" to "shopId can't be empty",
                    "callstack" to LogUtils.buildCallStack(),
                )
            )
            // This builds the call stack a second time, separately from the one already logged.
            return Result.failure(CommonParamException("shopId can't be empty,call stack: ${LogUtils.buildCallStack()}"))
        }
        val shopDetailResponse = apiErrorHandler {
            shopApi.getShopDetail(
                mapOf("shop_id" to shopId),
            )
        }
        if (shopDetailResponse.code == 0) {
            // A zero code with null data skips this block and reaches the data-null failure below,
            // so callers can tell a missing body from a server error.
            shopDetailResponse.data?.run {
                return Result.success(this@run)
            }
        } else {
            return Result.failure(CommonApiException(shopDetailResponse.msg))
        }
        return Result.failure(CommonDataNullException("shop detail data is null!"))
    }

    suspend fun upsertThirdPartyTerminal(model: ThirdPartyTerminalItemModel): Result<Boolean> {
        val response = apiErrorHandler {
            shopApi.upsertThirdPartTerminal(model)
        }
        // Any non-zero code fails without the server message, and success always carries true.
        return if (response.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

}
