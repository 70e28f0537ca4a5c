package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.apiErrorHandler
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.ChooseOrderTypeCacheModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.module_common.request.base.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.log.LogUtils
import payment.GhlPayApi
import store.LocalCacheStore

class ShopRepository constructor(
    val context: Context,
    private val cacheStore: LocalCacheStore,
    private val payApi: GhlPayApi,
) {
    /**
     * 获取商店设置
     *
     * @param rId 商店ID
     * @param useCache 是否优先用缓存。默认false
     */
    suspend fun getCompanySetting(rId: String, useCache: Boolean = false): CompanySettingModel? {
        // The 10 s limit covers the local read, every network attempt and the pauses between them.
        // On timeout the result is null, even when a local copy was already read.
        return withTimeoutOrNull(10000) {
            val settingFromLocal = getCompanySettingFromLocal()
            // The cache is returned first only when the caller asks for it or there is no shop ID.
            // Otherwise the network is tried first even if a local copy exists.
            if ((useCache || rId.isEmpty()) && settingFromLocal != null) {
                return@withTimeoutOrNull settingFromLocal
            }

            // 没有商店ID时只能返回本地数据
            if (rId.isEmpty()) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getCompanySetting",
                        "msg" to "local data is null, companyId is empty",
                        "settingFromLocal" to if (settingFromLocal == null) "null" else "nonNull",
                        "useCache" to useCache,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
                // Reaching this point with an empty ID means the local copy was null, so this
                // always returns null.
                return@withTimeoutOrNull settingFromLocal
            }

            // 重试3次
            repeat(3) { index ->
                val settingFromNet = getCompanySettingFromNet(rId)
                if (settingFromNet != null) {
                    saveCompanySetting(settingFromNet)
                    return@withTimeoutOrNull settingFromNet
                }

                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getCompanySetting",
                        "msg" to "get CompanySetting failed! shopId = $rId, useCache is $useCache",
                        "settingFromLocal" to if (settingFromLocal == null) "null" else "nonNull",
                        "retry" to (index + 1),
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
                delay(200)
            }

            // Once all attempts fail, this falls back to the local copy read at the start. It may
            // be stale or null.
            return@withTimeoutOrNull settingFromLocal
        }

    }

    /**
     * 从本地读取商店设置
     */
    suspend fun getCompanySettingFromLocal(): CompanySettingModel? {
        val key = "company_setting"
        val json = CacheStore.getString(context, key, "")
        // No model is returned when this check on the stored string fails. The report is sent only
        // for keys listed by getCacheKeys().
        if (StringUtils.isEmpty(json)) {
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

        // A parse failure is treated like a missing entry: it returns null instead of throwing.
        return try {
            GsonUtils.fromJson(json, CompanySettingModel::class.java)
        } catch (e: Exception) {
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

    /**
     * 从网络读取商店设置
     *
     * @param companyId 商店ID
     */
    private suspend fun getCompanySettingFromNet(companyId: String): CompanySettingModel? {
        // 商店ID为空时不请求
        if (companyId.isEmpty()) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "msg" to "getCompanySettingFromNet is false! companyId length is ${companyId.length}",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            return null
        }

        // The call stack is captured on the calling coroutine, before the request moves to
        // Dispatchers.IO.
        val statck: String = LogUtils.buildCallStack()
        val res: BaseModel<CompanySettingModel> = withContext(Dispatchers.IO) {
            apiErrorHandler(statck, null) {
                payApi.getCompanySetting(companyId)
            }
        }

        // A non-zero code returns null, which makes getCompanySetting retry.
        if (res.code != 0) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "msg" to "getCompanySettingFromNet failed! companyId = $companyId, errCode: ${res.code},errMsg：${res.msg}",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            return null
        }

        val data = res.data
        // A success code with no data also returns null, so the caller retries in this case too.
        if (data == null) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "msg" to "getCompanySettingFromNet success! companyId = $companyId, but data is null",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        } else {
            saveCompanySetting(data)
        }

        return data
    }

    /**
     * 移除tap to pay session
     */
    suspend fun removeTapToPaySessionKey() {
        // The key is the shop ID followed by the suffix. With no local shop info, StringBuilder
        // appends "null" as the prefix.
        CacheStore.remove(
            context,
            StringBuilder()
                .append(getShopInfoFromLocal()?.shopId)
                .append("shop_cache_key_tap_to_pay_session_key")
                .toString()
        )
    }

    /**
     * 移除 pin 码 登录 输错次数
     *
     */
    suspend fun removePinLoginErrorTimes() {
        CacheStore.remove(context, "pin_login_error_times")
    }

    /**
     * 保存考勤设置
     *
     */
    private suspend fun saveAttendanceSetting(attendanceSettingModel: AttendanceSettingModel?) {
        val key = "attendance_setting"
        try {
            val json = GsonUtils.toJson(attendanceSettingModel)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            // Save failures are swallowed. They are reported only for keys listed by
            // getCacheKeys().
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception", mapOf(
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

    /***
     * 保存用户选定的订单类型的缓存
     *
     * @param chooseOrderTypeCache 缓存的订单类型
     */
    suspend fun saveChooseOrderTypeCache(chooseOrderTypeCache: ChooseOrderTypeCacheModel) {
        val key = "manual_order_choose_order_type_cache"
        try {
            val json = GsonUtils.toJson(chooseOrderTypeCache)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            // As above, a failed save leaves the previous cached value in place.
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception", mapOf(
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
}
