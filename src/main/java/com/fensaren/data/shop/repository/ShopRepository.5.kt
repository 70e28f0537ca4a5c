package com.fensaren.data.shop.repository

import android.content.Context
import api.GhlPayApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.PinLoginErrorTimesModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import util.orDefault

/**
 * Stores shop models as JSON strings in CacheStore and asks the api whether a shop supports PIN
 * login. Reads return null instead of throwing when the entry is missing or cannot be parsed.
 */
class ShopRepository(
private val context: Context,
private val api: GhlPayApi,
) {

    companion object {
        private const val PAYMENT_TERMINAL_CONFIG_KEY = "payment_terminal_config"

        private const val THIRD_PARTY_TERMINAL_LIST_KEY = "third_party_terminal_list"

        private const val PIN_LOGIN_SHOP_INFO_KEY = "pin_login_shop_info"

        private const val PIN_LOGIN_ERROR_TIMES_KEY = "pin_login_error_times"

        private const val SUPPLIER_MANAGE_KEY = "supplier_manage"

        private const val SMS_SETTING_KEY = "sms_setting"

    }
    
    suspend fun getPaymentTerminalConfig(): PaymentTerminalConfigModel? {
        val shopInfo = getShopInfoFromLocal()
        // The shop id prefixes the key, so each shop has its own entry, e.g. shop "123" reads
        // "123payment_terminal_config". With no local shop info the template gives
        // "nullpayment_terminal_config".
        val key = "${shopInfo?.shopId}${PAYMENT_TERMINAL_CONFIG_KEY}"
        val cache = CacheStore.getString(context, key, "")
        return if (StringUtils.isEmpty(cache)) {
            // Only keys expected to be cached are reported when missing
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack(),
                    ),
                )
            }
            null
        } else {
            // A value that no longer parses as PaymentTerminalConfigModel gives the same null as a
            // missing one, so callers cannot tell the two apart.
            try {
                GsonUtils.fromJson(cache, PaymentTerminalConfigModel::class.java)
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
                        ),
                    )
                }
                null
            }
        }
    }
    
    suspend fun saveShopSupplierManage(model: ShopSupplierManageModel) {
        val key = SUPPLIER_MANAGE_KEY
        // A failure in serializing or storing is logged only for keys in getCacheKeys() and never
        // rethrown, so callers get no sign the save did not happen.
        try {
            val cache = GsonUtils.toJson(model)
            CacheStore.putString(context, key, cache)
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
                    ),
                )
            }
        }
    }
    
    suspend fun getPinLoginErrorTimes(): PinLoginErrorTimesModel? {
        // Not prefixed by a shop id, so a single error count is shared by every shop on this
        // device.
        val key = PIN_LOGIN_ERROR_TIMES_KEY
        val cache = CacheStore.getString(context, key, "")
        return if (StringUtils.isEmpty(cache)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack(),
                    ),
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(cache, PinLoginErrorTimesModel::class.java)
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
                        ),
                    )
                }
                null
            }
        }
    }
    
    suspend fun saveSmsSetting(model: SmsSettingModel) {
        val key = SMS_SETTING_KEY
        try {
            val cache = GsonUtils.toJson(model)
            CacheStore.putString(context, key, cache)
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
                    ),
                )
            }
        }
    }
    
    suspend fun getPinLoginShopInfo(): PinLoginShopInfoModel? {
        // Also not shop-scoped; one cached PIN login shop info entry is kept at a time.
        val key = PIN_LOGIN_SHOP_INFO_KEY
        val cache = CacheStore.getString(context, key, "")
        return if (StringUtils.isEmpty(cache)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack(),
                    ),
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(cache, PinLoginShopInfoModel::class.java)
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
                        ),
                    )
                }
                null
            }
        }
    }
    
    suspend fun saveThirdPartyTerminalList(shopId: String, model: ThirdPartyTerminalListModel) {
        // Keyed per shop like the payment terminal config, e.g. shop "42" writes
        // "42third_party_terminal_list". An empty shopId leaves only the bare suffix as the key.
        val key = "${shopId}${THIRD_PARTY_TERMINAL_LIST_KEY}"
        try {
            val cache = GsonUtils.toJson(model)
            CacheStore.putString(context, key, cache)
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
                    ),
                )
            }
        }
    }
    
    suspend fun getPinLoginSupport(shopId: String): Result<Boolean> {
        val stackTrace = LogUtils.buildCallStack()
        // The network call runs on the IO dispatcher, so callers may start this from the main
        // thread.
        val model: BaseModel<PinLoginSupportModel> = withContext(Dispatchers.IO) {
            api.isShopPinLoginSupport(shopId)
        }
        // Success needs both code 0 and non-null data. Anything else becomes a CommonApiException,
        // while an exception thrown by the api call itself is not caught here and reaches the
        // caller.
        return if (model.code == 0 && model.data != null) {
            // The value of is_support is passed through orDefault, so a null flag in an otherwise
            // valid response still gives a success.
            Result.success(model.data!!.is_support.orDefault())
        } else {
            Result.failure(CommonApiException())
        }
    }
}
