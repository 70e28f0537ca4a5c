/*
 * Wraps the bar-tab backend calls and two local caches for a shop. Each network method builds a
 * parameter map, leaving out optional values that are null, blank or not above zero, calls
 * BarTabApiService on Dispatchers.IO and turns the response code into a Result: 0 is success, and
 * a few fixed codes map to dedicated exceptions. Bar-tab settings are written to CacheStore under
 * a per-shop key after a successful fetch and removed after a failed one. Excess-amount reminders
 * are kept as a JSON model under a second per-shop key, and each call reads, edits and writes that
 * model back in full. The methods at the end only rename parameters and delegate to the general
 * ones.
 */
package com.fensaren.data.bar_tab.repository

import android.content.Context

import logging.EventLogger
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.bar_tab.exception.BarTabAlreadyHasOrderException
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.exception.BarTabUnOpenException
import com.fensaren.data.bar_tab.model.BarTabListItemModel
import com.fensaren.data.bar_tab.model.BarTabPreAuthOperateResp
import com.fensaren.data.bar_tab.model.BarTabRemindCacheModel
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.model.CreateBarTabResp
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.project_common.cache.getCacheKeys
import com.fensaren.project_common.net.CommonApiException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import extension.orFalse

import app.util.AmountFormatter

import api.BarTabApiService

/**
 * Holds no mutable state of its own. context is used only by saveBarTabSetting, while the reminder
 * cache methods reach CacheStore through Utils.getApp(). Non-zero response codes become failed
 * Results, but an exception thrown by barTabApi itself is not caught here and reaches the caller
 * through withContext.
 */
class BarTabRepository(
    private val context: Context,
    private val barTabApi: BarTabApiService,
) {

    /**
     * Lists the shop's bar tabs filtered by status and, when given, by customer name and staff id.
     * customerName and staffId default to empty, and a null or blank value is left out of the
     * request rather than sent empty.
     */
    suspend fun getBarTabList(
        shopId: String,
        status: String,
        customerName: String? = "",
        staffId: String? = ""
    ): Result<List<BarTabListItemModel>> {
        return withContext(Dispatchers.IO) {
            val resp = barTabApi.getBarTabList(
                buildMap {
                    put("shop_id", shopId)
                    // A blank status is sent as "all", so a status of "" or "  " requests every
                    // status.
                    put("status", status.ifBlank { "all" })
                    if (!customerName.isNullOrBlank()) {
                        put("customer_name", customerName)
                    }
                    if (!staffId.isNullOrBlank()) {
                        put("staff_id", staffId)
                    }
                }
            )
            // Success needs code 0 and a non-null items list; an empty list is still a success.
            // Any other outcome, including code 0 with missing data, becomes a CommonApiException
            // with no message.
            if (resp.code == 0 && resp.data?.items != null) {
                return@withContext Result.success(resp.data!!.items!!)
            }
            return@withContext Result.failure(CommonApiException())
        }
    }

    /**
     * Opens a bar tab for customerName, optionally recording the card pre-authorisation behind it.
     * Only shop id, currency and customer name are always sent; each other field is added only
     * when present.
     */
    suspend fun createBarTab(
        shopId: String,
        transactionId: String? = "",
        transactionId2: String? = null,
        authAmount: Long? = null,
        customerName: String,
        cardNumber: String? = "",
        cardType: String? = "",
        deviceId: String? = "",
        deviceName: String? = "",
        edcType: String? = "",
        authCode: String? = "",
        entryMethod: String? = "",
        transactionTime: Long? = 0L,
        rrn: String? = "",
        paySubChannel: String? = ""
    ): Result<CreateBarTabResp?> {
        return withContext(Dispatchers.IO) {
            val resp = barTabApi.createBarTab(
                buildMap {
                    put("shop_id", shopId)
                    // Currency is not a parameter: it is read from AmountFormatter at call time,
                    // so it follows whatever the formatter reports.
                    put("currency", AmountFormatter.getCurrency())
                    put("customer_name", customerName)
                    // An authAmount that is null, 0 or negative is left out. For example, 0 sends
                    // no auth_amount key, while 1500 sends auth_amount 1500.
                    if (authAmount != null && authAmount > 0) {
                        put("auth_amount", authAmount)
                    }
                    if (!transactionId.isNullOrBlank()) {
                        put("transaction_id", transactionId)
                    }
                    if (!transactionId2.isNullOrBlank()) {
                        put("transaction_id2", transactionId2)
                    }
                    if (!cardNumber.isNullOrBlank()) {
                        put("card_number", cardNumber)
                    }
                    if (!cardType.isNullOrBlank()) {
                        put("card_type", cardType)
                    }
                    if (!deviceId.isNullOrBlank()) {
                        put("device_id", deviceId)
                    }
                    if (!deviceName.isNullOrBlank()) {
                        put("device_name", deviceName)
                    }
                    if (!edcType.isNullOrBlank()) {
                        put("edc_type", edcType)
                    }
                    if (!authCode.isNullOrBlank()) {
                        put("auth_code", authCode)
                    }
                    if (!entryMethod.isNullOrBlank()) {
                        put("entry_method", entryMethod)
                    }
                    if (!rrn.isNullOrBlank()) {
                        put("rrn", rrn)
                    }
                    if (!paySubChannel.isNullOrBlank()) {
                        put("pay_sub_channel", paySubChannel)
                    }
                    // transactionTime defaults to 0L, which this check treats as absent.
                    if (transactionTime != null && transactionTime > 0) {
                        put("transaction_time", transactionTime)
                    }
                }
            )
            // The when is the last expression of the withContext block, so the chosen branch's
            // value is what createBarTab returns. Code 0 succeeds even when data is null, which is
            // why the result type is nullable.
            when (resp.code) {
                0 -> {
                    Result.success(resp.data)
                }

                // renameBarTab maps 12031 to BarTabExistException too, so callers can handle that
                // case the same way for both calls.
                12031 -> {
                    Result.failure(BarTabExistException())
                }

                // 28011 maps to BarTabUnOpenException; no other method here checks for it.
                28011 -> {
                    Result.failure(BarTabUnOpenException())
                }

                else -> {
                    // Unknown codes carry the server's msg, unlike getBarTabList, which drops it.
                    Result.failure(CommonApiException(resp.msg))
                }
            }
        }
    }

    /**
     * Cancels the tab given by barTabId. Success carries no value, only Result.success(null).
     */
    suspend fun barTabCancelEmptyOrder(
        shopId: String,
        barTabId: String,
    ): Result<Unit?> {
        return withContext(Dispatchers.IO) {
            val resp = barTabApi.barTabCancelEmptyOrder(
                buildMap {
                    put("shop_id", shopId)
                    put("bar_tab_id", barTabId)
                }
            )
            when (resp.code) {
                0 -> {
                    Result.success(null)
                }

                // 12024 maps to BarTabAlreadyHasOrderException, so the caller can tell this case
                // apart from the generic failure below, which carries no message.
                12024 -> {
                    Result.failure(BarTabAlreadyHasOrderException())
                }

                else -> {
                    Result.failure(CommonApiException())
                }
            }
        }
    }

    /**
     * Renames a tab. A non-zero code other than 12031 fails with the server's message.
     */
    suspend fun renameBarTab(
        shopId: String,
        barTabId: String,
        barTabName: String,
    ): Result<Unit?> {
        return withContext(Dispatchers.IO) {
            val resp = barTabApi.renameBarTab(
                buildMap {
                    put("shop_id", shopId)
                    put("bar_tab_name", barTabName)
                    put("bar_tab_id", barTabId)
                }
            )
            return@withContext when (resp.code) {
                0 -> {
                    Result.success(null)
                }

                12031 -> {
                    Result.failure(BarTabExistException())
                }

                else -> {
                    Result.failure(CommonApiException(resp.msg))
                }
            }
        }
    }

    /**
     * Asks the server about customerName in this shop. Only code 0 succeeds. Every other code
     * becomes the same CommonApiException with no message, so callers cannot tell outcomes apart
     * by exception type.
     */
    suspend fun checkBarTabExist(
        shopId: String,
        customerName: String,
    ): Result<Unit?> {
        return withContext(Dispatchers.IO) {
            val resp = barTabApi.checkBarTabExist(
                buildMap {
                    put("shop_id", shopId)
                    put("customer_name", customerName)
                }
            )
            return@withContext if (resp.code == 0) {
                Result.success(null)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * The general pre-authorisation call that all the overloads below delegate to. operateType
     * selects the action and is always sent with the shop and tab ids. As in createBarTab, an
     * optional string is sent only when non-null and non-blank, and an optional number only when
     * above zero.
     */
    suspend fun barTabPreAuthOperate(
        shopId: String,
        barTabId: String,
        transactionId: String? = null,
        transactionId2: String? = null,
        operateType: String,
        amount: Long?,
        checkoutInfo: Map<String, Any?>? = null,
        cardNumber: String? = "",
        cardType: String? = "",
        deviceId: String? = "",
        deviceName: String? = "",
        edcType: String? = "",
        authCode: String? = "",
        entryMethod: String? = "",
        transactionTime: Long? = 0L,
        tipAmount: Long? = 0L,
        rrn: String? = "",
        paySubChannel: String? = ""
    ): Result<BarTabPreAuthOperateResp?> {
        return withContext(Dispatchers.IO) {
            val paramMap = buildMap {
                put("shop_id", shopId)
                put("bar_tab_id", barTabId)
                put("operate_type", operateType)
                if (!transactionId.isNullOrBlank()) {
                    put("transaction_id", transactionId)
                }
                if (!transactionId2.isNullOrBlank()) {
                    put("transaction_id2", transactionId2)
                }
                // An amount that is null, 0 or negative omits the key, so a zero-amount action
                // reaches the server with no amount at all.
                if (amount != null && amount > 0) {
                    put("amount", amount)
                }
                // An empty checkoutInfo map is treated like null and is not sent.
                if (checkoutInfo != null && checkoutInfo.isNotEmpty()) {
                    put("checkout_info", checkoutInfo)
                }
                if (!cardNumber.isNullOrBlank()) {
                    put("card_number", cardNumber)
                }
                if (!cardType.isNullOrBlank()) {
                    put("card_type", cardType)
                }
                if (!deviceId.isNullOrBlank()) {
                    put("device_id", deviceId)
                }
                if (!deviceName.isNullOrBlank()) {
                    put("device_name", deviceName)
                }
                if (!authCode.isNullOrBlank()) {
                    put("auth_code", authCode)
                }
                if (!edcType.isNullOrBlank()) {
                    put("edc_type", edcType)
                }
                if (!entryMethod.isNullOrBlank()) {
                    put("entry_method", entryMethod)
                }
                // The parameter tipAmount is sent under the key tips_amount. It defaults to 0L, in
                // which case it is omitted.
                if (tipAmount != null && tipAmount > 0) {
                    put("tips_amount", tipAmount)
                }
                if (!rrn.isNullOrBlank()) {
                    put("rrn", rrn)
                }
                if (!paySubChannel.isNullOrBlank()) {
                    put("pay_sub_channel", paySubChannel)
                }
                if (transactionTime != null && transactionTime > 0) {
                    put("transaction_time", transactionTime)
                }
            }
            val resp = barTabApi.barTabPreAuthOperate(
                paramMap
            )
            // Code 0 succeeds, possibly with null data. Any other code drops resp.msg and becomes
            // a bare CommonApiException.
            return@withContext if (resp.code == 0) {
                Result.success(resp.data)
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Reports whether the device holds bar-tab transactions not yet captured. On code 0, orFalse
     * turns the possibly missing data or is_exists into the non-null Boolean that the result type
     * requires.
     */
    suspend fun checkDeviceHasUnCaptureBarTabTransaction(shopId: String, deviceId: String): Result<Boolean> {
        return withContext(Dispatchers.IO) {

            val resp = barTabApi.checkDeviceHasUnCaptureBarTabTransaction(
                buildMap {
                    put("shop_id", shopId)
                    put("device_id", deviceId)
                }
            )
            return@withContext if (resp.code == 0) {
                Result.success(resp.data?.is_exists.orFalse())
            } else {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Fetches the shop's bar-tab settings and mirrors them into CacheStore. Only the API call runs
     * on Dispatchers.IO; the code check and the cache write run on the caller's dispatcher.
     */
    suspend fun getBarTabSetting(shopId: String): Result<BarTabSettingModel> {
        val resp = withContext(Dispatchers.IO) {
            barTabApi.getBarTabSetting(
                buildMap {
                    put("shop_id", shopId)
                }
            )
        }
        // Code 0 with null data counts as a failure here.
        if (resp.code == 0 && resp.data != null) {
            saveBarTabSetting(shopId, resp.data!!)
            return Result.success(resp.data!!)
        } else {
            // On failure the cached setting is removed, so a later read of the key finds nothing
            // rather than a setting from an earlier successful fetch.
            saveBarTabSetting(shopId, null)
            return Result.failure(CommonApiException())
        }
    }

    /**
     * Writes model as JSON under "bar_tab_setting" followed by shopId, so shop 42 gives
     * bar_tab_setting42, or removes that key when model is null. Only the write is guarded: a
     * failure there is caught and never rethrown.
     */
    private suspend fun saveBarTabSetting(shopId: String, model: BarTabSettingModel?) {
        if (model == null) {
            CacheStore.remove(context, "bar_tab_setting$shopId")
        } else {
            val key = "bar_tab_setting$shopId"
            try {
                CacheStore.putString(
                    context,
                    key, GsonUtils.toJson(model)
                )
            } catch (e: Exception) {
                // The failure is logged only when key is among getCacheKeys(); otherwise it is
                // dropped with no trace.
                if (getCacheKeys().contains(key)) {
                    EventLogger.log(
                        "Exception",
                        mapOf(
                            "func" to "saveModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTrace()
                        )
                    )
                }
            }
        }
    }

    /**
     * Removes the given tabs' entries from the shop's reminder list and writes the model back.
     * Both prefixed keys are dropped for each id, so id T7 removes remind_excess_warning_amountT7
     * and remind_excess_pre_auth_amountT7.
     */
    suspend fun clearInvalidRemindExcessAmountCache(shopId: String, barTabIdList: List<String>) {
        val key = "remind_excess_amount$shopId"
        // Cached reminder list; stays an empty model when nothing is stored
        var model: BarTabRemindCacheModel? = BarTabRemindCacheModel()
        val json = CacheStore.getString(Utils.getApp(), key, "")
        // When StringUtils.isEmpty(json) holds, the empty default model is kept. The event is logged only if
        // the key is one of getCacheKeys().
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                EventLogger.log(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTrace()
                    )
                )
            }
        } else {
            // If the stored text fails to parse, the error is logged and the empty default model
            // is kept. The write below then replaces the unreadable JSON with that empty model.
            try {
                model = GsonUtils.fromJson(json, BarTabRemindCacheModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    EventLogger.log(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTrace()
                        )
                    )
                }
            }
        }
        // The removal is skipped when the parsed model or its remindList is null. The model is
        // still written back below in either case.
        model?.remindList?.let { list ->
            barTabIdList.forEach { barTabId ->
                list.remove("remind_excess_warning_amount$barTabId")
                list.remove("remind_excess_pre_auth_amount$barTabId")
            }
        }
        try {
            // The whole model is rewritten even when no entry matched. A failed write is handled
            // the same way as in saveBarTabSetting.
            CacheStore.putString(Utils.getApp(), key, GsonUtils.toJson(model))
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                EventLogger.log(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to EventLogger.getStackTrace()
                    )
                )
            }
        }
    }

    /**
     * Returns whether the shop's reminder list holds itemCacheKey followed by barTabId. The result
     * is null, not false, when the parsed model or its list is null. A missing or unreadable cache
     * leaves the default model in place and is not written back here.
     */
    suspend fun hasRemindExcessAmountCache(
        shopId: String,
        barTabId: String,
        itemCacheKey: String
    ): Boolean? {
        val key = "remind_excess_amount$shopId"
        // Cached reminder list; stays an empty model when nothing is stored
        var model: BarTabRemindCacheModel? = BarTabRemindCacheModel()
        val json = CacheStore.getString(Utils.getApp(), key, "")
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                EventLogger.log(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTrace()
                    )
                )
            }
        } else {
            try {
                model = GsonUtils.fromJson(json, BarTabRemindCacheModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    EventLogger.log(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTrace()
                        )
                    )
                }
            }
        }
        // Entries are plain concatenations. For example, itemCacheKey
        // remind_excess_pre_auth_amount with id T7 looks up remind_excess_pre_auth_amountT7.
        return model?.remindList?.contains("$itemCacheKey$barTabId")
    }

    /**
     * Records a reminder by appending itemCacheKey followed by barTabId to the shop's list and
     * saving the whole model. Reading, editing and writing are separate CacheStore calls, as in
     * clearInvalidRemindExcessAmountCache.
     */
    suspend fun addRemindExcessAmountCache(
        shopId: String,
        barTabId: String,
        itemCacheKey: String
    ) {
        val key = "remind_excess_amount$shopId"
        // Cached reminder list; stays an empty model when nothing is stored
        var model: BarTabRemindCacheModel? = BarTabRemindCacheModel()
        val json = CacheStore.getString(Utils.getApp(), key, "")
        if (StringUtils.isEmpty(json)) {
            if (getCacheKeys().contains(key)) {
                EventLogger.log(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to EventLogger.getStackTrace()
                    )
                )
            }
        } else {
            // On a parse error the default model is used, so the save below replaces the
            // unreadable cache with that model plus the new entry.
            try {
                model = GsonUtils.fromJson(json, BarTabRemindCacheModel::class.java)
            } catch (e: Exception) {
                if (getCacheKeys().contains(key)) {
                    EventLogger.log(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to EventLogger.getStackTrace()
                        )
                    )
                }
            }
        }
        // The append is skipped when the model or its list is null; the model is then saved
        // unchanged.
        model?.remindList?.let { list ->
            list.add("$itemCacheKey$barTabId")
        }
        try {
            CacheStore.putString(Utils.getApp(), key, GsonUtils.toJson(model))
        } catch (e: Exception) {
            if (getCacheKeys().contains(key)) {
                EventLogger.log(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to EventLogger.getStackTrace()
                    )
                )
            }
        }
    }


    /**
     * Fixes the prefix to remind_excess_pre_auth_amount, the same prefix that
     * clearInvalidRemindExcessAmountCache removes. A tab cleared there reads back false here,
     * provided the list exists.
     */
    suspend fun hasRemindExcessPreAuthAmountCache(
        shopId: String,
        barTabId: String,
    ): Boolean? {
        return hasRemindExcessAmountCache(
            shopId,
            barTabId,
            "remind_excess_pre_auth_amount"
        )
    }

    /**
     * Uses the same prefix as hasRemindExcessPreAuthAmountCache, so once the save succeeds, that
     * check returns true for this tab.
     */
    suspend fun addRemindExcessPreAuthAmountCache(
        shopId: String,
        barTabId: String,
    ) {
        addRemindExcessAmountCache(
            shopId,
            barTabId,
            "remind_excess_pre_auth_amount"
        )
    }

    // ---- The callers' other names and argument sets for the calls above ----

    @JvmName("barTabApiOf")
    fun getBarTabApi(): BarTabApiService = barTabApi

    /** The tabs of one staff member ([userId]); null lists everyone's. */
    suspend fun getBarTabList(shopId: String, status: String, userId: String?): Result<List<BarTabListItemModel>> =
        getBarTabList(shopId, status, customerName = "", staffId = userId)

    /**
     * Another name for barTabCancelEmptyOrder, with the same arguments and result.
     */
    suspend fun cancelEmptyOrder(shopId: String, barTabId: String): Result<Unit?> =
        barTabCancelEmptyOrder(shopId, barTabId)

    /** Whether the terminal [sn] holds pre-authorisations that were not captured yet. */
    suspend fun hasUncapturedBarTabs(shopId: String, sn: String): Result<Boolean> =
        checkDeviceHasUnCaptureBarTabTransaction(shopId, sn)

    /** A pre-authorisation made on a PAX terminal (its transaction ids, card and terminal). */
    suspend fun barTabPreAuthOperate(
        shopId: String,
        barTabId: String,
        globalUid: String?,
        hostReferenceNumber: String?,
        preAuthorizeAction: String,
        requestTransactionAmount: Long?,
        cardPan: String?,
        cardType: String?,
        paymentTerminalId: String?,
        paymentTerminalName: String?,
        paymentTerminalPlatformType: String?,
        authCode: String?,
        cardEntryMethod: String?,
        transactionTime: Long?,
    ): Result<BarTabPreAuthOperateResp?> = barTabPreAuthOperate(
        shopId = shopId,
        barTabId = barTabId,
        transactionId = globalUid,
        transactionId2 = hostReferenceNumber,
        operateType = preAuthorizeAction,
        amount = requestTransactionAmount,
        cardNumber = cardPan,
        cardType = cardType,
        deviceId = paymentTerminalId,
        deviceName = paymentTerminalName,
        edcType = paymentTerminalPlatformType,
        authCode = authCode,
        entryMethod = cardEntryMethod,
        transactionTime = transactionTime,
    )

    /** A pre-authorisation run by the backend on a LAN terminal (address [WIFIAddress], name [WIFIPasswrod]). */
    suspend fun barTabPreAuthOperate(
        mapId: String,
        remark: String,
        operateType: String,
        amount: Long?,
        WIFIAddress: String,
        WIFIPasswrod: String,
    ): Result<BarTabPreAuthOperateResp?> = barTabPreAuthOperate(
        shopId = mapId,
        barTabId = remark,
        operateType = operateType,
        amount = amount,
        deviceId = WIFIAddress,
        deviceName = WIFIPasswrod,
    )

    /** Same as above under the stripe / sunbay callers' names (terminal address [ip], name [deviceType]). */
    suspend fun barTabPreAuthOperate(
        shopId: String,
        barTabId: String,
        preAuthOperateType: String,
        preAuthAmount: Long,
        ip: String?,
        deviceType: String?,
    ): Result<BarTabPreAuthOperateResp?> = barTabPreAuthOperate(
        shopId = shopId,
        barTabId = barTabId,
        operateType = preAuthOperateType,
        amount = preAuthAmount,
        deviceId = ip,
        deviceName = deviceType,
    )

    /**
     * A pre-authorisation made through the Dejavoo (Spin) app: its order number and card token are
     * the transaction ids, the card's last digits and brand identify the card.
     */
    suspend fun operate(
        shopId: String,
        barTabId: String,
        orderNo: String,
        orderSource: String,
        actionType: String,
        reqAmount: Long?,
        cardToken: String,
        cardLast4: String,
        cardBrand: String,
        terminalCode: String,
        cardHolder: String,
        expiry: String,
        authCode: String,
        paymentRemark: String,
        paymentSubChannel: String,
    ): Result<BarTabPreAuthOperateResp?> = barTabPreAuthOperate(
        shopId = shopId,
        barTabId = barTabId,
        transactionId = orderNo,
        transactionId2 = cardToken,
        operateType = actionType,
        amount = reqAmount,
        cardNumber = cardLast4,
        cardType = cardBrand,
        deviceId = terminalCode,
        deviceName = terminalCode,
        edcType = orderSource,
        authCode = authCode,
        entryMethod = "",
        rrn = paymentRemark,
        paySubChannel = paymentSubChannel,
    )

}
