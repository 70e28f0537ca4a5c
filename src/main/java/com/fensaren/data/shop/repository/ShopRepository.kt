/*
 * Gives the app one place to fetch shop settings from the backend and to keep them on the device
 * as Gson JSON strings in CacheStore. A network getter sends its request on Dispatchers.IO or
 * through apiErrorHandler, treats a BaseModel code of 0 as success, and usually hands the data to
 * a save method whose key a matching local getter reads back. Cache write and parse failures are
 * swallowed and reported only when the key appears in getCacheKeys() or cacheKeys, so local
 * readers return null or a default instead of throwing. Keys for the payment terminal config and
 * the tap-to-pay session start with the shop id from the cached "shop" entry, so saveShopInfo has
 * to run before them. getShopFullSetting and getCompanySetting try the network three times within
 * a 10-second limit and otherwise fall back to the cached copy.
 */
package com.fensaren.data.shop.repository

import android.content.Context
import app.api.shop.ShopApi
import logging.OneLog
import log.EventLogger
import log.AppLogger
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
import com.fensaren.project_common.cache.cacheKeys
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetClient
import app.api.shop.ShopApi as SettingsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.project_common.net.apiErrorHandler
import api.GhlPayApi
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.PayChannelModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import api.PaymentApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.PinLoginErrorTimesModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.module_common.request.base.BaseModel
import util.orDefault
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.project_common.net.CommonDataNullException
import com.fensaren.project_common.net.CommonParamException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.data.shop.model.ChooseOrderTypeCacheModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.model.UserPermission
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Context is only ever passed to CacheStore; shopApi serves nearly every request through the
 * aliases below, and ghlPayApi is used only by the private ShopApi.getPayDeviceList extension.
 */
class ShopRepository(
    private val context: Context,
    private val shopApi: ShopApi,
    private val ghlPayApi: GhlPayApi,
) {
    /**
     * A second ShopApi built by NetClient's ApiHost rather than the injected shopApi; only
     * getDeliverySettingPad sends its request through it, while every other call here goes through
     * shopApi.
     */
    private val settingsApi = NetClient.ApiHost.getInstance().createApi(SettingsApi::class.java)

    /**
     * Held as an instance field instead of in the companion with the other keys; both the save and
     * the local read reach it only through paymentConfigurationKey.
     */
    private val paymentConfigurationPreferenceKey = "preference_key_payment_configuration"

    // One ShopApi serves every shop-setting call; the parts of this class name it differently.
    internal val dataStore get() = shopApi
    /**
     * Same object as dataStore; getPinLoginSupport calls isShopPinLoginSupport through this name.
     */
    internal val api get() = shopApi
    /**
     * A getter, so each read wraps shopApi in a fresh ShopSourceApi instead of reusing one
     * instance.
     */
    internal val sourceApi get() = ShopSourceApi(shopApi)
    /**
     * Despite the name this is shopApi, not the CacheStore object: getShopFullSettingFromNet calls
     * cacheStore.getShopFullSetting, which is a backend request, while on-device storage always
     * goes through CacheStore with a Context.
     */
    private val cacheStore get() = shopApi
    /**
     * Also shopApi; getCompanySettingFromNet sends the company-setting request through this name.
     */
    private val payApi get() = shopApi
    /**
     * Also shopApi; getPaymentConfiguration fetches the payment configuration through it.
     */
    private val paymentApi get() = shopApi

    // savePaymentConfiguration writes the payment configuration under this key and
    // getPaymentConfigurationFromLocal reads it back.
    private val paymentConfigurationKey get() = paymentConfigurationPreferenceKey

    companion object {
        /**
         * Appended after the shop id, so shop "123" gives "123payment_terminal_config";
         * savePaymentTerminalConfig and removePaymentTerminalConfig spell the same text inline, so
         * all three must change together or reads and writes will use different keys.
         */
        private const val PAYMENT_TERMINAL_CONFIG_KEY = "payment_terminal_config"

        /**
         * Joined after the shop id by saveThirdPartyTerminalList;
         * getThirdPartyTerminalListFromLocal builds its key from an identical literal rather than
         * from this constant.
         */
        private const val THIRD_PARTY_TERMINAL_LIST_KEY = "third_party_terminal_list"

        /**
         * Read through this constant by getPinLoginShopInfo, while savePinLoginShopInfo writes
         * under an identical literal.
         */
        private const val PIN_LOGIN_SHOP_INFO_KEY = "pin_login_shop_info"

        /**
         * getPinLoginErrorTimes reads with this constant; incrementPinLoginErrorTimes and
         * removePinLoginErrorTimes use the same text as a literal.
         */
        private const val PIN_LOGIN_ERROR_TIMES_KEY = "pin_login_error_times"

        /**
         * Written through this constant by saveShopSupplierManage and read back by
         * getShopSupplierManageFromLocal under the same text written as a literal.
         */
        private const val SUPPLIER_MANAGE_KEY = "supplier_manage"

        /**
         * Written through this constant by saveSmsSetting; getSmsSettingFromLocal reads the same
         * text as a literal.
         */
        private const val SMS_SETTING_KEY = "sms_setting"

        /**
         * Event name passed to LogUtils.report by the shop-id, shop-info and full-setting methods;
         * it is the same "Exception" label the other reports write as a literal.
         */
        const val getShopFullSettingErr = "Exception"
        /**
         * Pause after each failed full-setting request, the third one included, so three failures
         * add 600 ms of waiting before getShopFullSetting gives up.
         */
        const val retry_interval_millis = 200L
        /**
         * Bounds the whole of getShopFullSetting, local read and every attempt together; when it
         * runs out the call yields null even if a cached copy existed. getCompanySetting uses its
         * own literal 10000 instead of this constant.
         */
        const val shopFullTimeout = 10_000L

        /** The ShopApi a repository calls (the request handlers of this package use it). */
        fun getShopApi(repository: ShopRepository): ShopApi = repository.shopApi
    }

    /** The card-reader list comes from the payment service, not the shop service. */
    private suspend fun ShopApi.getPayDeviceList(
        shopId: String,
        payPlatform: String,
        payMethod: String,
        isCheckConnect: Boolean?,
    ) = ghlPayApi.getPayDeviceList(shopId, payPlatform, payMethod, isCheckConnect)

    /**
     * Success needs code 0 and a non-empty platform_list; an empty list counts as failure just
     * like a nonzero code. Exceptions from the request are not caught here and reach the caller.
     */
    suspend fun getDeliveryPlatformList(country: String): Result<List<DeliveryPlatformListItemModel>> {
        // Built on the caller's side before the switch to IO and sent along as the first argument,
        // so the trace points at the caller rather than at the IO worker.
        val stackTrace = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            shopApi.getDeliveryPlatformList(stackTrace, country)
        }.let { response ->
            if (response.code == 0 && !response.data?.platform_list.isNullOrEmpty()) {
                // Neither !! can fail: the condition above already proved data and platform_list
                // non-null and non-empty.
                Result.success(response.data!!.platform_list!!)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Stored under "company_setting", the key getCompanySettingFromLocal reads;
     * getCompanySettingFromNet calls this for each successful fetch, and getCompanySetting calls
     * it again on the same model.
     */
    suspend fun saveCompanySetting(model: CompanySettingModel) {
        val key = "company_setting"
        try {
            val json = GsonUtils.toJson(model)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            // The exception is never rethrown; it is reported only when the key is registered in
            // getCacheKeys(), so for an unregistered key a lost save leaves no trace at all.
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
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
     * A missing key and stored empty text both take the first branch, because the default passed
     * to getString is "" and both give an empty string; unparsable JSON also ends in null, so a
     * null result does not tell these three cases apart.
     */
    suspend fun getDeliverySettingFromLocal(): DeliverySettingModel? {
        val key = "delivery_setting"
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack(),
                    )
                )
            }
            return null
        }
        return try {
            GsonUtils.fromJson(json, DeliverySettingModel::class.java)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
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
            null
        }
    }

    /**
     * Writes the key getDeliverySettingFromLocal reads; the parameter is nullable, but the only
     * caller here, getDeliverySettingPad, passes non-null data.
     */
    suspend fun saveDeliverySetting(deliverySettingModel: DeliverySettingModel?) {
        val key = "delivery_setting"
        try {
            val json = GsonUtils.toJson(deliverySettingModel)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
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
     * Goes through settingsApi rather than dataStore. A nonzero code, or code 0 without data,
     * returns null and leaves the cached copy as it was; only real data is cached before being
     * returned. Request exceptions propagate to the caller.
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

    /**
     * Key "e_invoice_setting" is shared with getEInvoiceSettingFromLocal; getEInvoiceSetting is
     * the writer in this class.
     */
    suspend fun saveEInvoiceSetting(model: EInvoiceSettingModel) {
        val key = "e_invoice_setting"
        try {
            val json = GsonUtils.toJson(model)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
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
     * The request runs inside apiErrorHandler and only the returned code decides: nonzero gives
     * null without touching the cache, while code 0 caches any data and returns it, which may
     * itself be null.
     */
    suspend fun getEInvoiceSetting(shopId: String): EInvoiceSettingModel? {
        val result = apiErrorHandler { dataStore.getEInvoiceSetting(shopId) }
        if (result.code != 0) return null
        result.data?.let { saveEInvoiceSetting(it) }
        return result.data
    }

    /**
     * Fed by getShopOnlineOrderStatusSetting; getShopOnlineOrderStatusSettingLocal reads the same
     * key. Unlike most savers here it reports through LogUtils.writeLog.
     */
    suspend fun saveOnlineOrderStatusSetting(orderStatusSetting: OnlineOrderStatusSettingModel) {
        val key = "online_order_status_setting"
        try {
            val shopInfoStr = GsonUtils.toJson(orderStatusSetting)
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

    /**
     * Same rule as the other local readers, where empty or unparsable text means null; the key
     * matches the one saveEInvoiceSetting writes.
     */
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
        // Saved under the key getPaymentConfigurationFromLocal reads, so a later save replaces
        // the earlier one.
        val key = paymentConfigurationKey
        // Any serialization or storage exception stops here, and the caller,
        // getPaymentConfiguration, still returns success.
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
    /**
     * Returns success only for code 0 with a non-empty items list; a shift with no staff on it
     * comes back as a CommonApiException failure, the same as a failed request.
     */
    suspend fun getOnGoingShiftStaffs(shopId: String): Result<List<OnGoingShiftStaffItemModel>> {
        val result = apiErrorHandler { dataStore.getOnGoingShiftStaffs(shopId) }
        return if (result.code == 0 && result.data?.items != null && result.data?.items!!.isNotEmpty()) {
            Result.success(result.data?.items!!)
        } else {
            Result.failure(CommonApiException())
        }
    }
    suspend fun savePaymentTerminalConfig(config: PaymentTerminalConfigModel) {
        val shopInfo = getShopInfoFromLocal()
        // The key is the cached shop's id followed by the fixed suffix; with no cached shop the
        // template prints "null", giving "nullpayment_terminal_config", which
        // getPaymentTerminalConfig and removePaymentTerminalConfig build the same way.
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

    /**
     * Code 0 with non-null data is the only success; everything else, code 0 with null data
     * included, becomes a CommonApiException.
     */
    suspend fun getOnlineOrderEntryConfig(shopId: String): Result<OnlineOrderEntryConfigModel> {
        val result = apiErrorHandler { dataStore.getOnlineOrderEntryConfig(shopId) }
        val data = result.data
        return if (result.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Writes the literal equal to PIN_LOGIN_SHOP_INFO_KEY; setPinLoginEnable reads the record
     * through getPinLoginShopInfo, changes enable and saves it back through here.
     */
    suspend fun savePinLoginShopInfo(shopInfo: PinLoginShopInfoModel) {
        val key = "pin_login_shop_info"
        try {
            CacheStore.putString(context, key, GsonUtils.toJson(shopInfo))
        } catch (e: Exception) {
            // Failures are only reported for registered cache keys
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
            }
        }
    }

    /**
     * Calls dataStore on IO with no try, so exceptions reach the caller; success requires code 0
     * and non-null data.
     */
    suspend fun getPayChannel(shopId: String): Result<PayChannelModel> {
        val stackTrace = LogUtils.getStackTrace()
        val resp = withContext(Dispatchers.IO) {
            dataStore.getPayChannel(shopId)
        }
        val data = resp.data
        return if (resp.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * getShiftSetting calls this with each non-null shift setting it fetches.
     */
    suspend fun saveShiftSetting(model: ShiftSettingModel) {
        val key = "shift_setting"
        try {
            CacheStore.putString(context, key, GsonUtils.toJson(model))
        } catch (e: Exception) {
            // Failures are only reported for registered cache keys
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
            }
        }
    }

    /**
     * Each device in device_list is copied into a new item that also carries the response-level
     * is_need_cancel plus the platform and method this call was made with, so each item keeps what
     * was requested. An empty or missing list is a failure, like a nonzero code.
     */
    suspend fun getPayDeviceList(
        shopId: String,
        platform: String,
        method: String,
        checkConnect: Boolean?
    ): Result<List<PayDeviceListItemModel>> {
        val stackTrace = LogUtils.getStackTrace()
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

    /**
     * After the JSON save it always records the store code under "cur_store_code" and in
     * LogUtils.storeCode, even when the JSON write failed.
     */
    suspend fun saveShopFullSetting(model: ShopFullSettingModel) {
        val key = "shop_full_setting"
        try {
            CacheStore.putString(context, key, GsonUtils.toJson(model))
        } catch (e: Exception) {
            // Failures are only reported for registered cache keys
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.getStackTrace()
                    )
                )
            }
        }
        // A missing base_info or store_code stores "", which getStoreCode turns back into null.
        CacheStore.putString(context, "cur_store_code", model.base_info?.store_code ?: "")
        LogUtils.storeCode = model.base_info?.store_code
    }


    /**
     * Writes several keys from one shop: the whole model under "shop" (read by
     * getShopInfoFromLocal and so by every shop-prefixed key), id and name under "cur_shop_id" and
     * "cur_shop_name", and the logo under "shop_logo"; then it tags Crashlytics and LogUtils with
     * the shop.
     */
    suspend fun saveShopInfo(shopModelItem: ShopModelItem) {
        try {
            val json = GsonUtils.toJson(shopModelItem)
            CacheStore.save(context, "shop", json)
        } catch (e: Exception) {
            // Only failures on registered cache keys are reported
            if (getCacheKeys().contains("shop")) {
                LogUtils.logEvent("Exception", mapOf("func" to "saveModel", "key" to "shop",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.getStackTrace()))
            }
        }
        // These two writes sit outside any try, so an exception here reaches the caller and skips
        // the logo and logging steps; getShopIdFromLocal reads the id from here, not from the
        // "shop" JSON.
        CacheStore.save(context, "cur_shop_id", shopModelItem.shopId)
        CacheStore.save(context, "cur_shop_name", shopModelItem.name)
        try {
            // Only the logo field is serialized, as JSON; getShopLogoLocal parses it back as a
            // String.
            val json = GsonUtils.toJson(shopModelItem.logo)
            CacheStore.save(context, "shop_logo", json)
        } catch (e: Exception) {
            if (getCacheKeys().contains("shop_logo")) {
                LogUtils.logEvent("Exception", mapOf("func" to "saveModel", "key" to "shop_logo",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.getStackTrace()))
            }
        }
        val shopCode = shopModelItem.store_code
        // A missing store code sets the Crashlytics key to "" rather than leaving the previous
        // shop's value in place.
        FirebaseCrashlytics.getInstance().setCustomKey("store_code", shopCode ?: "")
        LogUtils.shopId = shopModelItem.shopId
        LogUtils.shopName = shopModelItem.name
    }

    /**
     * Three outcomes: an exception is logged with the caller's stack and rethrown, a nonzero code
     * gives a CommonApiException failure, and code 0 gives success even when data is null, in
     * which case the cache is left as it was.
     */
    suspend fun getPaymentConfiguration(shopId: String): Result<PaymentConfigurationModel?> {
        // Captured on the caller's side so a failed request can be traced back to it
        val stackTrace = LogUtils.getStackTrace()
        val res = withContext(Dispatchers.IO) {
            try {
                paymentApi.getPaymentConfiguration(shopId)
            } catch (e: Exception) {
                LogUtils.logEvent("Exception", mapOf("func" to "getPaymentConfiguration",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to stackTrace))
                throw e
            }
        }
        if (res.code != 0) {
            return Result.failure(CommonApiException())
        }
        val config = res.data
        if (config != null) {
            savePaymentConfiguration(config)
        }
        return Result.success(res.data)
    }

    /**
     * Stored under "org_setting", which getShopOrgSettingFromLocal reads; getShopOrgSetting is the
     * writer.
     */
    suspend fun saveShopOrgSetting(model: ShopOrgSettingModel) {
        try {
            val json = GsonUtils.toJson(model)
            CacheStore.save(context, "org_setting", json)
        } catch (e: Exception) {
            if (getCacheKeys().contains("org_setting")) {
                LogUtils.logEvent("Exception", mapOf("func" to "saveModel", "key" to "org_setting",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.getStackTrace()))
            }
        }
    }

    /**
     * 从本地获取支付配置信息
     */
    suspend fun getPaymentConfigurationFromLocal(): PaymentConfigurationModel? {
        // Same key savePaymentConfiguration writes; the result stays null unless parsing succeeds.
        val key = paymentConfigurationKey
        val json = CacheStore.getString(context, key, "")
        var model: PaymentConfigurationModel? = null
        // When StringUtils.isEmpty holds for the stored text, nothing is parsed and null is returned.
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent("Exception", mapOf("func" to "getModel", "key" to key,
                    "stackTrace" to LogUtils.getStackTrace()))
            }
        } else {
            try {
                // A parse failure leaves model at null after the report, the same result an empty
                // cache gives.
                model = GsonUtils.fromJson(json, PaymentConfigurationModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.logEvent("Exception", mapOf("func" to "getModel", "key" to key,
                        "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                        "stackTrace" to LogUtils.getStackTrace()))
                }
            }
        }
        return model
    }

    /**
     * getShopSettingPad calls this for every non-null model; getShopSettingFromLocal reads
     * "shop_setting" back.
     */
    suspend fun saveShopSetting(shopSettingModel: ShopSettingModel) {
        try {
            val json = GsonUtils.toJson(shopSettingModel)
            CacheStore.save(context, "shop_setting", json)
        } catch (e: Exception) {
            if (getCacheKeys().contains("shop_setting")) {
                LogUtils.logEvent("Exception", mapOf("func" to "saveModel", "key" to "shop_setting",
                    "errName" to e.javaClass.simpleName, "errMsg" to e.message,
                    "stackTrace" to LogUtils.getStackTrace()))
            }
        }
    }

    
    /**
     * The key is built on each call from the cached shop, so switching shops through saveShopInfo
     * switches which config is read. It is checked against cacheKeys, so a report happens only if
     * this exact shop-prefixed key is registered there.
     */
    suspend fun getPaymentTerminalConfig(): PaymentTerminalConfigModel? {
        val shopInfo = getShopInfoFromLocal()
        val key = "${shopInfo?.shopId}${PAYMENT_TERMINAL_CONFIG_KEY}"
        val cache = CacheStore.getString(context, key, "")
        return if (StringUtils.isEmpty(cache)) {
            // Only keys expected to be cached are reported when missing
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.getStackTraceString(),
                    ),
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(cache, PaymentTerminalConfigModel::class.java)
            } catch (e: Exception) {
                if (cacheKeys.contains(key)) {
                    LogUtils.logEvent(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.getStackTraceString(),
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
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.getStackTraceString(),
                    ),
                )
            }
        }
    }
    
    /**
     * incrementPinLoginErrorTimes starts from this value; once removePinLoginErrorTimes deletes
     * the key, this returns null.
     */
    suspend fun getPinLoginErrorTimes(): PinLoginErrorTimesModel? {
        val key = PIN_LOGIN_ERROR_TIMES_KEY
        val cache = CacheStore.getString(context, key, "")
        return if (StringUtils.isEmpty(cache)) {
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.getStackTraceString(),
                    ),
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(cache, PinLoginErrorTimesModel::class.java)
            } catch (e: Exception) {
                if (cacheKeys.contains(key)) {
                    LogUtils.logEvent(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.getStackTraceString(),
                        ),
                    )
                }
                null
            }
        }
    }
    
    /**
     * getSmsSetting stores each non-null result through here.
     */
    suspend fun saveSmsSetting(model: SmsSettingModel) {
        val key = SMS_SETTING_KEY
        try {
            val cache = GsonUtils.toJson(model)
            CacheStore.putString(context, key, cache)
        } catch (e: Exception) {
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.getStackTraceString(),
                    ),
                )
            }
        }
    }
    
    /**
     * Returns null when the stored text is empty or fails to parse; setPinLoginEnable then does
     * nothing.
     */
    suspend fun getPinLoginShopInfo(): PinLoginShopInfoModel? {
        val key = PIN_LOGIN_SHOP_INFO_KEY
        val cache = CacheStore.getString(context, key, "")
        return if (StringUtils.isEmpty(cache)) {
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.getStackTraceString(),
                    ),
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(cache, PinLoginShopInfoModel::class.java)
            } catch (e: Exception) {
                if (cacheKeys.contains(key)) {
                    LogUtils.logEvent(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.getStackTraceString(),
                        ),
                    )
                }
                null
            }
        }
    }
    
    /**
     * The caller's shopId is used as given, so an empty id writes to plain
     * "third_party_terminal_list"; getThirdPartyTerminalList passes the same id it read the cache
     * with.
     */
    suspend fun saveThirdPartyTerminalList(shopId: String, model: ThirdPartyTerminalListModel) {
        val key = "${shopId}${THIRD_PARTY_TERMINAL_LIST_KEY}"
        try {
            val cache = GsonUtils.toJson(model)
            CacheStore.putString(context, key, cache)
        } catch (e: Exception) {
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.getStackTraceString(),
                    ),
                )
            }
        }
    }
    
    /**
     * Needs code 0 and non-null data; is_support passes through orDefault before being wrapped.
     * The request is sent directly on IO, so exceptions reach the caller.
     */
    suspend fun getPinLoginSupport(shopId: String): Result<Boolean> {
        val stackTrace = LogUtils.getStackTraceString()
        val model: BaseModel<PinLoginSupportModel> = withContext(Dispatchers.IO) {
            api.isShopPinLoginSupport(shopId)
        }
        return if (model.code == 0 && model.data != null) {
            Result.success(model.data!!.is_support.orDefault())
        } else {
            Result.failure(CommonApiException())
        }
    }


    /**
     * Read, change, write: with no cached record the flag is stored nowhere, so
     * savePinLoginShopInfo must have saved a record first.
     */
    suspend fun setPinLoginEnable(enable: Boolean) {
        val shopInfo = getPinLoginShopInfo()
        if (shopInfo != null) {
            shopInfo.enable = enable
            savePinLoginShopInfo(shopInfo)
        }
    }

    /**
     * Returns null for a nonzero code; code 0 returns data that may itself be null, and only
     * non-null data is cached.
     */
    suspend fun getShiftSetting(
        shopId: String,
    ): ShiftSettingModel? {
        val response = apiErrorHandler {
            shopApi.getShiftSetting(shopId)
        }
        if (response.code != 0) return null
        response.data?.let {
            saveShiftSetting(it)
        }
        return response.data
    }

    /**
     * Sends the whole model together with fieldList and shopId as one map and returns the raw
     * BaseModel; the local "cache_module_setting" copy is not updated, so callers that want it
     * fresh run updateShopOperateSettingCache afterwards.
     */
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

    /**
     * Success needs code 0 and a non-empty items list; an empty account list falls through to the
     * same CommonApiException as a failed request.
     */
    suspend fun getShopAccountList(shopId: String): Result<List<ShopAccountListItemModel>> {
        val response =
            apiErrorHandler {
                shopApi.getShopAccountList(shopId)
            }
        if (response.code == 0) {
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
        // getShopOperateSetting succeeds only with code 0 and non-null data, so the model saved
        // below is never null on this path.
        val result = getShopOperateSetting(shopId)
        if (result.isSuccess) {
            val shopOperateSettingModel = result.getOrNull()
            // Save as JSON in the local cache; a failed save is only logged for known cache keys
            val key = "cache_module_setting"
            try {
                val json = GsonUtils.toJson(shopOperateSettingModel)
                // Writes the key getShopOperateSettingCache reads; this method is its only writer
                // in this class.
                CacheStore.putString(context, key, json)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    OneLog.logEvent(
                        "Exception",
                        mapOf(
                            "func" to "saveModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to OneLog.buildCallStack(),
                        )
                    )
                }
            }
            // Returned even if the save above failed, since that failure is only logged.
            return shopOperateSettingModel
        }
        // On failure the cached copy is kept as it was and null is returned.
        return null
    }

    /**
     * Tells three failures apart by exception type: an empty id gives CommonParamException
     * carrying the call stack, a nonzero code gives CommonApiException with the server's msg, and
     * code 0 without data gives CommonDataNullException.
     */
    suspend fun getShopDetailModel(shopId: String): Result<ShopModelItem> {
        if (shopId.isEmpty()) {
            OneLog.logEvent(
                "Exception",
                mapOf(
                    "func" to "getShopDetailModel",
                    "errMsg" to "shopId can't be empty",
                    "callstack" to OneLog.buildCallStack(),
                )
            )
            return Result.failure(CommonParamException("shopId can't be empty,call stack: ${OneLog.buildCallStack()}"))
        }
        val shopDetailResponse = apiErrorHandler {
            shopApi.getShopDetail(
                mapOf("shop_id" to shopId),
            )
        }
        if (shopDetailResponse.code == 0) {
            // The return inside run leaves the whole function; when data is null run is skipped
            // and control reaches the CommonDataNullException below.
            shopDetailResponse.data?.run {
                return Result.success(this@run)
            }
        } else {
            return Result.failure(CommonApiException(shopDetailResponse.msg))
        }
        return Result.failure(CommonDataNullException("shop detail data is null!"))
    }

    /**
     * Only reports the backend's code; the cached terminal list is not changed, so
     * getThirdPartyTerminalList with useCache = false is needed to see the new terminal.
     */
    suspend fun upsertThirdPartyTerminal(model: ThirdPartyTerminalItemModel): Result<Boolean> {
        val response = apiErrorHandler {
            shopApi.upsertThirdPartTerminal(model)
        }
        return if (response.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }


  /**
   * Reads "cur_shop_id", which only saveShopInfo writes; when it is empty the method reports and
   * still returns "", and getThirdPartyTerminalListFromNet passes that on.
   */
  suspend fun getShopIdFromLocal(): String {
    var str =
      CacheStore.getString(context, "cur_shop_id", "")
    // 不应该为空，如果为空需要埋点确认

    if (str.isNullOrEmpty()) {
      LogUtils.report(
        getShopFullSettingErr,
        mapOf(
          "func" to "getShopIdFromLocal",
          "callStack" to LogUtils.buildCallStack(),
        )
      )
    }
    return str
  }

  suspend fun getShopInfoFromLocal(): ShopModelItem? {
    val key = "shop"
    val json = CacheStore.getString(context, key, "")
    // Two layers of reporting: the per-key report below fires only for registered keys, and the
    // check after it reports any null result.
    var model: ShopModelItem? = if (StringUtils.isEmpty(json)) {
      if (getCacheKeys().contains(key)) {
        LogUtils.report(
          getShopFullSettingErr,
          mapOf(
            "func" to "getModel",
            "key" to key,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
      }
      null
    } else {
      try {
        GsonUtils.fromJson(json, ShopModelItem::class.java)
      } catch (e: Exception) {
        if (getCacheKeys().contains(key)) {
          LogUtils.report(
            getShopFullSettingErr,
            mapOf(
              "func" to "getModel",
              "key" to key,
              "errName" to e.javaClass.simpleName,
              "errMsg" to e.message,
              "stackTrace" to LogUtils.buildCallStack(),
            )
          )
        }
        null
      }
    }

    // Sent with immediately = true, so each call that finds no cached shop reports here, including
    // the shop-prefixed key builders.
    if (model == null){
      LogUtils.report(
        getShopFullSettingErr,
        mapOf(
          "func" to "getShopInfoFromLocal",
          "callStack" to LogUtils.buildCallStack(),
        ),
        immediately = true
      )
    }
    return model
  }

  /**
   * Example with useCache = false and shopId "42": the cached copy is read but not returned, then
   * up to three requests run; if the first two fail and the third succeeds, two reports and 400 ms
   * of delay precede the save and return. If all three fail, the cached copy, possibly null, is
   * returned. A thrown request exception is not caught and ends the call.
   */
  suspend fun getShopFullSetting(shopId: String, useCache: Boolean): ShopFullSettingModel? =
    withTimeoutOrNull(shopFullTimeout) {
      val settingFromLocal: ShopFullSettingModel? = getShopFullSettingFromLocal()
      // Either flag lets a cached copy win; with an empty shopId the network cannot be asked
      // anyway.
      if ((useCache || shopId.isEmpty()) && settingFromLocal != null) {
        return@withTimeoutOrNull settingFromLocal
      }
      if (shopId.isEmpty()) {
        LogUtils.report(
          getShopFullSettingErr,
          mapOf(
            "func" to "getShopFullSetting",
            "msg" to "local data is null, shopId is empty",
            "settingFromLocal" to if(settingFromLocal == null) "null" else "nonNull",
            "useCache" to useCache,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
        // Reached only when shopId is empty and nothing was cached, so this returns null.
        return@withTimeoutOrNull settingFromLocal
      }
      var retry = 0
      var resList: ShopFullSettingModel? = null
      // Each pass asks getShopFullSettingFromNet, which returns null both for a nonzero code and
      // for code 0 without data, so both cases are retried.
      while (null == getShopFullSettingFromNet(shopId).also {
          resList = it
        }) {
        LogUtils.report(
          getShopFullSettingErr,
          mapOf(
            "func" to "getShopFullSetting",
            "msg" to "get ShopFullSetting failed! shopId = $shopId, useCache is $useCache",
            "settingFromLocal" to if(settingFromLocal != null) "nonNull" else "null",
            "retry" to retry + 1,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
        // The wait comes before the count check, so the third failure also waits 200 ms before
        // giving up.
        delay(retry_interval_millis)
        retry++
        if (retry >= 3) {
          return@withTimeoutOrNull settingFromLocal
        }
      }
      // getShopFullSettingFromNet already saved this model, so a successful fetch is written to
      // the cache twice.
      resList?.run {
        saveShopFullSetting(this)
      }
      return@withTimeoutOrNull resList
    }

  /**
   * getShopFullSetting reads this before any request, both to answer cache-first calls and as its
   * fallback after three failures.
   */
  suspend fun getShopFullSettingFromLocal(): ShopFullSettingModel? {
    val key = "shop_full_setting"
    val json = CacheStore.getString(context, key, "")
    if (StringUtils.isEmpty(json)) {
      if (getCacheKeys().contains(key)) {
        LogUtils.report(
          getShopFullSettingErr,
          mapOf(
            "func" to "getModel",
            "key" to key,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
      }
      return null
    }
    return try {
      GsonUtils.fromJson(json, ShopFullSettingModel::class.java)
    } catch (e: Exception) {
      if (getCacheKeys().contains(key)) {
        LogUtils.report(
          getShopFullSettingErr,
          mapOf(
            "func" to "getModel",
            "key" to key,
            "errName" to e.javaClass.simpleName,
            "errMsg" to e.message,
            "stackTrace" to LogUtils.buildCallStack(),
          )
        )
      }
      null
    }
  }

  /**
   * Saves what it fetches, so callers get a cached copy as a side effect; it returns null for an
   * empty id, a nonzero code, or code 0 with null data, each with its own report.
   */
  private suspend fun getShopFullSettingFromNet(shopId: String): ShopFullSettingModel? {
    if (shopId.isEmpty() || shopId.length <= 0) {
      LogUtils.report(
        getShopFullSettingErr,
        mapOf(
          "msg" to "getShopFullSettingFromNet is false! shopId length is ${shopId.length}",
          "stackTrace" to LogUtils.buildCallStack(),
        )
      )
      return null
    }
    val callStack = LogUtils.buildCallStack()
    val res = withContext(Dispatchers.IO) {
      // cacheStore here is shopApi, so this is the backend request; it has no try, so a thrown
      // exception leaves getShopFullSetting at once.
      cacheStore.getShopFullSetting(shopId)
    }
    if (res.code != 0) {
      LogUtils.report(
        getShopFullSettingErr,
        mapOf(
          "msg" to "getShopFullSettingFromNet failed! shopId = $shopId, errCode: ${res.code},errMsg：${res.msg}",
          "stackTrace" to LogUtils.buildCallStack(),
        )
      )
      return null
    }
    // saveShopFullSetting returns Unit, so the elvis branch runs only when data is null.
    res.data?.run {
      saveShopFullSetting(this)
    } ?: LogUtils.report(
      getShopFullSettingErr,
      mapOf(
        "msg" to "getShopFullSettingFromNet success! shopId = $shopId, but data is null",
        "stackTrace" to LogUtils.buildCallStack(),
      )
    )
    return res.data


  }


    /**
     * Returns "" rather than null when nothing usable is cached.
     */
    suspend fun getShopLogoLocal(): String {
        val key = "shop_logo"
        var logo = ""
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            // Only tracked keys report a missing cache value
            if (getCacheKeys().contains(key)) {
                EventLogger.report(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTraceString()
                    )
                )
            }
        } else {
            try {
                // saveShopInfo stored the logo through toJson, so the text is parsed back as a
                // JSON String.
                logo = GsonUtils.fromJson(json, String::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    EventLogger.report(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTraceString()
                        )
                    )
                }
            }
        }
        return logo
    }

    /**
     * Reads "org_setting" as written by saveShopOrgSetting; empty or unparsable text gives null.
     */
    suspend fun getShopOrgSettingFromLocal(): ShopOrgSettingModel? {
        val key = "org_setting"
        val json = CacheStore.getString(context, key, "")
        var model: ShopOrgSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                EventLogger.report(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTraceString()
                    )
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, ShopOrgSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    EventLogger.report(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTraceString()
                        )
                    )
                }
            }
        }
        return model
    }

    /**
     * Reads what updateShopOperateSettingCache wrote; getShopOperateSetting itself never fills
     * this cache.
     */
    suspend fun getShopOperateSettingCache(): ShopOperateSettingModel? {
        val key = "cache_module_setting"
        val json = CacheStore.getString(context, key, "")
        var model: ShopOperateSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                EventLogger.report(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTraceString()
                    )
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, ShopOperateSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    EventLogger.report(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTraceString()
                        )
                    )
                }
            }
        }
        return model
    }

    /**
     * Caches non-null data before returning it; a nonzero code returns null and leaves the cached
     * copy alone.
     */
    suspend fun getShopOrgSetting(shopId: String): ShopOrgSettingModel? {
        val response = apiErrorHandler {
            dataStore.getShopOrgSetting(shopId = shopId)
        }
        if(response.code == 0) {
            response.data?.let {
                saveShopOrgSetting(it)
            }
            return response.data
        } else {
            return null
        }
    }

  /**
   * The data check comes first, so null data gives failure whatever the code; only code 0 with
   * data succeeds. Nothing is cached here.
   */
  suspend fun getShopOperateSetting(shopId: String): Result<ShopOperateSettingModel> {
        val data = apiErrorHandler {
            dataStore.getShopOperateSetting(shopId = shopId)
        }
        return data.data?.let {
            if (data.code == 0) {
                Result.success(it)
            } else {
                Result.failure(CommonApiException())
            }
        }?: Result.failure(CommonApiException())
    }


    /**
     * Same pattern as getShopOrgSetting, storing through saveOnlineOrderStatusSetting.
     */
    suspend fun getShopOnlineOrderStatusSetting(shopId: String): OnlineOrderStatusSettingModel? {
        val response = apiErrorHandler {
            dataStore.getShopOnlineOrderSetting(shopId = shopId)
        }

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
     * Reads the key saveOnlineOrderStatusSetting writes; empty or unparsable text gives null.
     */
    suspend fun getShopOnlineOrderStatusSettingLocal(): OnlineOrderStatusSettingModel? {
        val key = "online_order_status_setting"
        val json = CacheStore.getString(context, key, "")
        var model: OnlineOrderStatusSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                EventLogger.report(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTraceString()
                    )
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, OnlineOrderStatusSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    EventLogger.report(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTraceString()
                        )
                    )
                }
            }
        }
        return model
    }


    // Shop setting
    suspend fun getShopSettingFromLocal(): ShopSettingModel? {
        // Filled by getShopSettingPad through saveShopSetting.
        val key = "shop_setting"
        val json = CacheStore.getString(context, key, "")
        var model: ShopSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            // Only keys in the watched list are reported
            if (getCacheKeys().contains(key)) {
                LogUtils.log(
                    "Exception",
                    mapOf("func" to "getModel", "key" to key,
                        "stackTrace" to LogUtils.buildCallStack())
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, ShopSettingModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    LogUtils.log(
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
        // No cache is consulted and the request always goes out. A nonzero code is logged with
        // upload = true and returns null without touching the cache.
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getShopSettingPad(callStack, shopId)
        }.apply{
            if (this.code != 0) {
                LogUtils.log(
                    "Exception",
                    mapOf("msg" to "Get ShopSetting from network failed!",
                        "stackTrace" to LogUtils.buildCallStack()),
                    upload = true
                )
                return null
            }
        }.data.also { model ->
            if (model != null) {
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
                LogUtils.log(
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
                    LogUtils.log(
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
     * Same shape as getShopSettingPad without the failure log: a nonzero code returns null, and
     * code 0 caches any non-null data through saveShopSupplierManage.
     */
    suspend fun getShopSupplierManagePad(supplierId: String): ShopSupplierManageModel? {
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getShopSupplierManagePad(callStack, supplierId)
        }.apply {
            if (this.code != 0) {
                return null
            }
        }.data.also { model ->
            model?.let { saveShopSupplierManage(it) }
        }
    }


    // shop version
    suspend fun getShopVersion(shopId: String): Result<ShopVersionModel> {
        // Checked before any request; the call stack is put into the exception message.
        if (shopId.isEmpty()) {
            return Result.failure(CommonParamException("shopId can't be empty,call stack: ${LogUtils.buildCallStack()}"))
        }
        val map = mapOf("shop_id" to shopId)
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getShopVersion(callStack, map)
        }.apply {
            // A nonzero code returns from getShopVersion with the server's msg; code 0 still needs
            // data with non-empty items, or a CommonParamException reports the data as invalid.
            if (this.code != 0) {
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
        // Fetches and caches through saveSmsSetting; a nonzero code returns null with no log and
        // leaves the cache unchanged.
        val callStack = LogUtils.buildCallStack()
        return withContext(Dispatchers.IO) {
            dataStore.getSmsSetting(callStack, shopId)
        }.apply {
            if (this.code != 0) {
                return null
            }
        }.data.also { model ->
            model?.let { saveSmsSetting(it) }
        }
    }

    /**
     * Reads the literal that matches SMS_SETTING_KEY; empty or unparsable text gives null.
     */
    suspend fun getSmsSettingFromLocal(): SmsSettingModel? {
        val key = "sms_setting"
        val json = CacheStore.getString(context, key, "")
        var model: SmsSettingModel? = null
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                LogUtils.log(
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
                    LogUtils.log(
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



    /*
    * Loads the third-party terminal list from the local cache or from the network.
    * */
    suspend fun getThirdPartyTerminalList(
        shopId: String,
        platform: String,
        useCache: Boolean
    ): List<ThirdPartyTerminalItemModel>? {
        // An empty shopId is only logged; the method goes on, reading the cache under the bare
        // suffix and letting the network call fall back to getShopIdFromLocal.
        if (shopId.isEmpty()) {
            LogUtils.logEvent(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "shopId is empty",
                    "useCache" to useCache,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
        var model: ThirdPartyTerminalListModel? = getThirdPartyTerminalListFromLocal(shopId)

        // A cached model whose items is null passes this check without a report, because
        // items?.isEmpty() is then null, not true; it is still not returned below and goes on to
        // the network.
        if (model == null || model.items?.isEmpty() == true) {
            LogUtils.logEvent(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "local ThirdPartyTerminalList is empty",
                    "useCache" to useCache,
                    "fromLocal" to model,
                    "shopId" to shopId,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }

        // useCache = false always asks the network, even with a good cached list; an empty shopId
        // behaves like useCache = true.
        if (useCache || shopId == "") {
            if (model != null && model.items?.isEmpty() == false) {
                return model.items
            }
        }

        // The network result replaces model; a null here returns null even if a cached list was
        // found above.
        model = getThirdPartyTerminalListFromNet(shopId, platform)
        if (model == null) {
            LogUtils.logEvent(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "getThirdPartyTerminalListFromNet failed",
                    "useCache" to useCache,
                    "shop" to shopId,
                    "platform" to platform,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            return null
        }
        // save
        saveThirdPartyTerminalList(shopId, model)


        // With useCache true, reaching this point means the cached list was missing or empty, so
        // the successful fetch is logged as well.
        if (useCache) {
            LogUtils.logEvent(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "getThirdPartyTerminalListFromNet success",
                    "useCache" to useCache,
                    "shop" to shopId,
                    "list" to model,
                    "platform" to platform,
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
        }
        // items can still be null even though the model itself is not.
        return model.items
    }

    /**
     * The key is the shopId followed by the same text as THIRD_PARTY_TERMINAL_LIST_KEY, so shop
     * "7" reads "7third_party_terminal_list"; it must stay equal to the key
     * saveThirdPartyTerminalList writes.
     */
    suspend fun getThirdPartyTerminalListFromLocal(shopId: String): ThirdPartyTerminalListModel? {
        val key = shopId + "third_party_terminal_list"
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            // only keys that are expected to be cached are reported
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
                    "Exception", mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.buildCallStack()
                    )
                )
            }
            return null
        }
        return try {
            GsonUtils.fromJson(json, ThirdPartyTerminalListModel::class.java)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                LogUtils.logEvent(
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

    suspend fun getThirdPartyTerminalListFromNet(
        shopId: String,
        platform: String,
        terminalId: String? = null,
        posId: String? = null
    ): ThirdPartyTerminalListModel? {
        // Uses the cached cur_shop_id when no id is given; if that is empty too,
        // getShopIdFromLocal reports and "" is sent.
        var tempShopId: String
        if (shopId.isEmpty()) {
            LogUtils.logEvent(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalListFromNet",
                    "msg" to "shopId is empty",
                    "stackTrace" to LogUtils.buildCallStack()
                )
            )
            tempShopId = getShopIdFromLocal()
        } else {
            tempShopId = shopId
        }

        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                // The API takes platform first; terminalId and posId default to null and are
                // passed through unchanged.
                dataStore.getThirdPartyTerminalList(platform, tempShopId, terminalId, posId)
            } catch (e: Exception) {
                LogUtils.logEvent(
                    "Exception", mapOf(
                        "func" to "getThirdPartyTerminalListFromNet",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                // Logged with the stack captured before the switch to IO, then rethrown, so
                // callers still see the exception.
                throw e
            }
        }


        // Code 0 returns data as it is, possibly null; any other code gives null with no report.
        if (json.code == 0) {
            return json.data as ThirdPartyTerminalListModel?

        }
        return null
    }


    /**
     * Keyed by user, not shop; success needs code 0 and a non-empty items list.
     */
    suspend fun getTimezoneInfoShopList(userId: String): Result<List<TimezoneInfoShopListItemModel>> {
        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                dataStore.getTimezoneInfoShopList(userId)
            } catch (e: Exception) {
                LogUtils.logEvent(
                    "Exception", mapOf(
                        "func" to "getTimezoneInfoShopList",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                throw e
            }
        }
        // The cast appears twice because the condition and the value each read data; items!! holds
        // since the condition proved the list non-empty.
        if (json.code == 0 && !((json.data as TimezoneInfoShopListModel?)?.items.isNullOrEmpty())) {
            val data = json.data as TimezoneInfoShopListModel
            return Result.success(data.items!!)
        }
        return Result.failure(CommonApiException())
    }

    // upgrade
    suspend fun checkUpgradePopup(
        deviceType: String,
        shopId: String,
        orgId: String
    ): UpgradePopupModel? {
        // Wrapped like the other logged calls: an exception is reported with the caller's stack
        // and rethrown; code 0 returns data that may be null, anything else gives null.
        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                dataStore.checkUpgradePopup(deviceType, shopId, orgId)
            } catch (e: Exception) {
                LogUtils.logEvent(
                    "Exception", mapOf(
                        "func" to "checkUpgradePopup",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                throw e
            }
        }

        if (json.code == 0) {
            return json.data as UpgradePopupModel?
        }
        return null
    }

    /**
     * Success needs code 0 and non-null data; exceptions are logged with the caller's stack and
     * rethrown.
     */
    suspend fun getTimezoneShopInfo(shopId: String): Result<TimezoneShopInfoModel> {
        val callStack = LogUtils.buildCallStack()
        val json = withContext(Dispatchers.IO) {
            //子线程处理
            try {
                dataStore.getTimezoneShopInfo(shopId)
            } catch (e: Exception) {
                LogUtils.logEvent(
                    "Exception", mapOf(
                        "func" to "getTimezoneShopInfo",
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to callStack
                    )
                )
                throw e
            }
        }
        if (json.code == 0 && json.data != null) {
            return Result.success(json.data!!)
        }
        return Result.failure(CommonApiException())
    }


    /**
     * The API receives platform first and shopId second, unlike this method's parameter order; the
     * cached terminal list for the shop is left unchanged.
     */
    suspend fun deleteThirdPartyTerminal(shopId: String, platform: String, terminalId: String, posId: String): Result<Boolean> {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            dataStore.deleteThirdPartyTerminal(platform, shopId, terminalId, posId)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Example: a cached errorTimes of 2 becomes 3, is saved and returned. With nothing cached it
     * starts from a fresh PinLoginErrorTimesModel(). The incremented model is returned even if the
     * save fails, so the caller's count and the stored count can then differ.
     */
    suspend fun incrementPinLoginErrorTimes(): PinLoginErrorTimesModel{
        val model = getPinLoginErrorTimes() ?: PinLoginErrorTimesModel()
        model.errorTimes++
        val key = "pin_login_error_times"
        try {
            val json = GsonUtils.toJson(model)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            // Only tracked keys report their failures
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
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
    /**
     * Caches non-null data through saveAttendanceSetting under "attendance_setting"; a nonzero
     * code gives null and leaves the cache alone.
     */
    suspend fun getAttendanceSetting(shopId: String): AttendanceSettingModel? {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            dataStore.getAttendanceSetting(shopId)
        }
        if (baseModel.code != 0) {
            return null
        }
        val settingModel = baseModel.data
        settingModel?.let { saveAttendanceSetting(it) }
        return baseModel.data
    }

    /**
     * Code 0 is success even when the permission data is null; nothing is cached.
     */
    suspend fun queryPermission(shopId: String): Result<UserPermission?> {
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

    /**
     * True only for code 0 with status exactly "on"; any other status, missing data or a nonzero
     * code gives false. Request exceptions are not caught.
     */
    suspend fun getFenveTixSetting(shopId: String) : Boolean {
        val callStack = LogUtils.buildCallStack()
        val baseModel = withContext(Dispatchers.IO) {
            dataStore.getFenveTixSetting(shopId)
        }
        return if (baseModel.code == 0) {
            val settingModel = baseModel.data
            settingModel?.status == "on"
        } else {
            false
        }
    }

    //异常pax配置清理
    suspend fun removeNotUploadPaxConfig(){
        // Removes the current shop's payment terminal config only when it is a PAX config whose
        // isPaxUpload is false or null; a missing config or any other brand returns at once.
        val paymentTerminalConfig = getPaymentTerminalConfig()
        if (paymentTerminalConfig?.brandInfo != TerminalBrandInfo.PAX){
            return
        }

        // True only when isPaxUpload is true, which keeps the config in place.
        if (paymentTerminalConfig.isPaxUpload != false && paymentTerminalConfig.isPaxUpload != null){
            return
        }
        removePaymentTerminalConfig()

    }

    /**
     * Reads what saveChooseOrderTypeCache writes; an empty or unparsable cache returns the
     * take-away default instead of null.
     */
    suspend fun getChooseOrderTypeCache(): ChooseOrderTypeCacheModel{
        val key = "manual_order_choose_order_type_cache"
        // Used when nothing is cached or the cached value cannot be parsed
        var model: ChooseOrderTypeCacheModel? = ChooseOrderTypeCacheModel(true, "take-away", "take-away")
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            if (cacheKeys.contains(key)) {
                LogUtils.logEvent(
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
                // A parse failure keeps the default set above.
                model = GsonUtils.fromJson(json, ChooseOrderTypeCacheModel::class.java)
            } catch (e: Exception) {
                if (cacheKeys.contains(key)) {
                    LogUtils.logEvent(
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

    /**
     * Removes only the entry of the shop currently cached; the key is built like the save and read
     * keys, with "null" as prefix when no shop is cached.
     */
    suspend fun removePaymentTerminalConfig(){
        val shopInfo = getShopInfoFromLocal()
        val key = shopInfo?.shopId + "payment_terminal_config"
        CacheStore.remove(context, key)
    }

    /**
     * 获取商店设置
     *
     * @param rId 商店ID
     * @param useCache 是否优先用缓存。默认false
     */
    suspend fun getCompanySetting(rId: String, useCache: Boolean = false): CompanySettingModel? {
        // Same plan as getShopFullSetting, but with repeat(3): each failure is reported and
        // followed by a 200 ms wait, so three failures add 600 ms before the cached copy, possibly
        // null, is returned. The whole block is capped at 10 s and yields null on timeout.
        return withTimeoutOrNull(10000) {
            val settingFromLocal = getCompanySettingFromLocal()
            // useCache or a missing id lets the cached copy win when there is one.
            if ((useCache || rId.isEmpty()) && settingFromLocal != null) {
                return@withTimeoutOrNull settingFromLocal
            }

            // 没有商店ID时只能返回本地数据
            if (rId.isEmpty()) {
                AppLogger.report(
                    "Exception", mapOf(
                        "func" to "getCompanySetting",
                        "msg" to "local data is null, companyId is empty",
                        "settingFromLocal" to if (settingFromLocal == null) "null" else "nonNull",
                        "useCache" to useCache,
                        "stackTrace" to AppLogger.buildCallStack()
                    )
                )
                // Only reached with an empty id and no cached copy, so this returns null.
                return@withTimeoutOrNull settingFromLocal
            }

            // 重试3次
            repeat(3) { index ->
                val settingFromNet = getCompanySettingFromNet(rId)
                if (settingFromNet != null) {
                    // getCompanySettingFromNet already saved this model, so a successful fetch is
                    // written twice.
                    saveCompanySetting(settingFromNet)
                    return@withTimeoutOrNull settingFromNet
                }

                AppLogger.report(
                    "Exception", mapOf(
                        "func" to "getCompanySetting",
                        "msg" to "get CompanySetting failed! shopId = $rId, useCache is $useCache",
                        "settingFromLocal" to if (settingFromLocal == null) "null" else "nonNull",
                        "retry" to (index + 1),
                        "stackTrace" to AppLogger.buildCallStack()
                    )
                )
                delay(200)
            }

            return@withTimeoutOrNull settingFromLocal
        }

    }

    /**
     * 从本地读取商店设置
     */
    suspend fun getCompanySettingFromLocal(): CompanySettingModel? {
        // getCompanySetting reads this first, both for cache-first calls and as its fallback after
        // three failures.
        val key = "company_setting"
        val json = CacheStore.getString(context, key, "")
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                AppLogger.report(
                    "Exception", mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to AppLogger.buildCallStack()
                    )
                )
            }
            return null
        }

        return try {
            GsonUtils.fromJson(json, CompanySettingModel::class.java)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                AppLogger.report(
                    "Exception", mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to AppLogger.buildCallStack()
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
            // No request is made for an empty id; getCompanySetting already stops before calling
            // in that case.
            AppLogger.report(
                "Exception", mapOf(
                    "msg" to "getCompanySettingFromNet is false! companyId length is ${companyId.length}",
                    "stackTrace" to AppLogger.buildCallStack()
                )
            )
            return null
        }

        val statck: String = AppLogger.buildCallStack()
        val res: BaseModel<CompanySettingModel> = withContext(Dispatchers.IO) {
            // Runs through apiErrorHandler with the captured stack and a null second argument,
            // whereas getShopFullSettingFromNet calls its API directly.
            apiErrorHandler(statck, null) {
                payApi.getCompanySetting(companyId)
            }
        }

        // A nonzero code and null data both give null and so lead to another attempt in
        // getCompanySetting; only real data is saved.
        if (res.code != 0) {
            AppLogger.report(
                "Exception", mapOf(
                    "msg" to "getCompanySettingFromNet failed! companyId = $companyId, errCode: ${res.code},errMsg：${res.msg}",
                    "stackTrace" to AppLogger.buildCallStack()
                )
            )
            return null
        }

        val data = res.data
        if (data == null) {
            AppLogger.report(
                "Exception", mapOf(
                    "msg" to "getCompanySettingFromNet success! companyId = $companyId, but data is null",
                    "stackTrace" to AppLogger.buildCallStack()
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
        // StringBuilder appends a null shop id as "null", so with no cached shop the removed key
        // is "nullshop_cache_key_tap_to_pay_session_key".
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
        // Deletes the counter, so the next getPinLoginErrorTimes returns null and
        // incrementPinLoginErrorTimes starts over from a fresh model.
        CacheStore.remove(context, "pin_login_error_times")
    }

    /**
     * 保存考勤设置
     *
     */
    private suspend fun saveAttendanceSetting(attendanceSettingModel: AttendanceSettingModel?) {
        // Only writes; getAttendanceSetting is its sole caller.
        val key = "attendance_setting"
        try {
            val json = GsonUtils.toJson(attendanceSettingModel)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                AppLogger.report(
                    "Exception", mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to AppLogger.buildCallStack()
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
        // The key must match getChooseOrderTypeCache, which falls back to take-away when this was
        // never written.
        val key = "manual_order_choose_order_type_cache"
        try {
            val json = GsonUtils.toJson(chooseOrderTypeCache)
            CacheStore.putString(context, key, json)
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                AppLogger.report(
                    "Exception", mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to AppLogger.buildCallStack()
                    )
                )
            }
        }
    }

    // Names other screens call for the members above.

    /** The cached shop (saveShopInfo), or null before the first save. */
    suspend fun getShopInfo(): ShopModelItem? = getShopInfoFromLocal()

    /** The cached shop's name, or null before the first save. */
    suspend fun getShopName(): String? = getShopInfoFromLocal()?.name

    /** The store code saved with the shop's full setting (saveShopFullSetting), or null if none. */
    suspend fun getStoreCode(): String? = CacheStore.getString(context, "cur_store_code", "").ifEmpty { null }

    /** The shop's details from the backend, or null when the request fails. */
    suspend fun getShopDetail(shopId: String): ShopModelItem? = getShopDetailModel(shopId).getOrNull()

    /** The shop's full setting (base info and features), fetched again from the backend. */
    suspend fun getShopProfile(shopId: String): ShopFullSettingModel? = getShopFullSetting(shopId, false)

    /**
     * Makes one authenticated request for [shopId], so that a rejected token is noticed: the
     * backend's 401 goes through apiErrorHandler, which marks the session invalid.
     */
    suspend fun verifyToken(shopId: String) {
        // The response is discarded; only what apiErrorHandler does with it matters, and it runs
        // with showToast = false. This calls getPinLoginSupport, not isShopPinLoginSupport as the
        // getPinLoginSupport method above does.
        apiErrorHandler(LogUtils.buildCallStack(), showToast = false) { shopApi.getPinLoginSupport(shopId) }
    }

    /** Pairs a third-party terminal (e.g. a PAX terminal) with the shop on the backend. */
    suspend fun saveThirdPartyTerminal(model: ThirdPartyTerminalItemModel): Result<Boolean> = upsertThirdPartyTerminal(model)
}
