package com.fensaren.data.shop.repository

import android.content.Context
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.ChooseOrderTypeCacheModel
import com.fensaren.data.shop.model.PinLoginErrorTimesModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.model.UserPermission
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import api.GhlPayApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShopRepository(private val context: Context, private val dataStore: GhlPayApi, private val shopId: String? = "") {

    suspend fun deleteThirdPartyTerminal(shopId: String, platform: String, terminalId: String, posId: String): Result<Boolean> {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            // The API takes platform before shopId, which is not the parameter order of this
            // method.
            dataStore.deleteThirdPartyTerminal(platform, shopId, terminalId, posId)
        }
        // Every non-zero code maps to the same CommonApiException, so the server's code is not
        // carried.
        return if (baseModel.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun incrementPinLoginErrorTimes(): PinLoginErrorTimesModel{
        val model = getPinLoginErrorTimes() ?: PinLoginErrorTimesModel()
        // A missing record starts from the default model, so the first failure yields a count one
        // above its default.
        model.errorTimes++
        val key = "pin_login_error_times"
        try {
            val json = GsonUtils.toJson(model)
            // A failed write is only logged, never rethrown, so the returned count may not be
            // persisted.
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            // Only tracked keys report their failures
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
        return model
    }
    suspend fun getAttendanceSetting(shopId: String): AttendanceSettingModel? {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            dataStore.getAttendanceSetting(shopId)
        }
        if (baseModel.code != 0) {
            return null
        }
        val settingModel = baseModel.data
        // Only non-null settings are cached, but data is returned either way.
        settingModel?.let { saveAttendanceSetting(it) }
        return baseModel.data
    }

    suspend fun queryPermission(shopId: String): Result<UserPermission> {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            dataStore.queryPermission(shopId)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getFenveTixSetting(shopId: String) : Boolean {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            dataStore.getFenveTixSetting(shopId)
        }
        return if (baseModel.code == 0) {
            val settingModel = baseModel.data
            // Only the exact string "on" enables the setting. Null data or an error code gives
            // false.
            settingModel?.status == "on"
        } else {
            false
        }
    }

    //异常pax配置清理
    suspend fun removeNotUploadPaxConfig(){
        val paymentTerminalConfig = getPaymentTerminalConfig()
        // A missing config, or one for any brand other than PAX, is left alone.
        if (paymentTerminalConfig?.brandInfo != TerminalBrandInfo.PAX){
            return
        }

        // Removal happens only when isPaxUpload is false or null. A value of true keeps the
        // config.
        if (paymentTerminalConfig.isPaxUpload != false && paymentTerminalConfig.isPaxUpload != null){
            return
        }
        removePaymentTerminalConfig()

    }

    suspend fun getChooseOrderTypeCache(): ChooseOrderTypeCacheModel{
        val key = "manual_order_choose_order_type_cache"
        // Used when nothing is cached or the cached value cannot be parsed
        var model: ChooseOrderTypeCacheModel? = ChooseOrderTypeCacheModel(true, "take-away", "take-away")
        val json = CacheStore.getString(context, key, "")
        // In this branch the default model is returned, and the miss is logged only for tracked
        // keys.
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
                // If parsing throws, the take-away default above is returned.
                model = GsonUtils.fromJson(json, ChooseOrderTypeCacheModel::class.java)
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
        return model!!
    }

    suspend fun removePaymentTerminalConfig(){
        val shopInfo = getShopInfoFromLocal()
        // The key is per shop: the shop id followed by the suffix. A null shop info gives the
        // prefix "null", so the key no longer matches any shop's config.
        val key = shopInfo?.shopId + "payment_terminal_config"
        CacheStore.remove(context, key)
    }
}
