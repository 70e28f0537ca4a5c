/*
 * Wraps the cash-box HTTP API: reading and updating the drawer's pay-in/pay-out options, listing
 * clerks, opening the drawer, recording cash operations and paging cash records. Each request
 * method runs the same steps on Dispatchers.IO: check connectivity, call CashBoxApi, log non-zero
 * server codes, and on any thrown error apply the 401 logout rules, read a capped slice of the
 * error body, convert through ApiException into a BaseModel and log it. The BaseModel code then
 * decides the outcome, which most methods turn into a Result. pullAndUpdateConfigs reuses
 * getCashDrawerOperationSetting and is the only writer of operationSetting.
 */
package com.fensaren.data.cash_box.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.data.cash_box.model.PayInOutOptionModel
import com.fensaren.data.cash_box.paging_source.CashBoxListPagingSource
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import com.fensaren.project_common.net.CommonApiException
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException
import api.CashBoxApi
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.CacheStore
import com.fensaren.data.change_schedule.repository.logEvent

/**
 * Its only state is operationSetting; every network call goes through the injected cashBoxApi, and
 * the logging, 401 handling and error conversion are written out inline in each request method.
 */
class CashBoxRepository(private val cashBoxApi: CashBoxApi) {

    /**
     * Fetches the pay-in/pay-out option model for shopId. Success needs BaseModel code 0 and
     * yields its data, which may itself be null. Any other code, whether from the server body or
     * from a converted exception, becomes a failure holding a bare CommonApiException, so the
     * caller does not receive the code or message.
     */
    suspend fun getCashDrawerOperationSetting(shopId: String): Result<PayInOutOptionModel?> {
        // Captured before the switch to Dispatchers.IO, so the stack recorded in every apiError
        // log for this call is taken in the caller's context.
        val stackTrace = LogUtils.buildCallStack()
        val baseModel =
            withContext(Dispatchers.IO) {
                try {
                    // Offline case, logged as phase 0: a synthetic HttpException is thrown so it
                    // lands in the catch below and is converted like any other failure, and
                    // cashBoxApi is never called.
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), needRemote = true)
                        throw HttpException(ApiResponse.error<Any>(-1, null))
                    }
                    val response = cashBoxApi.getOperationSetting(shopId)
                    // A non-zero business code is logged as phase 2, but the response is still
                    // returned unchanged; the code check after withContext turns it into a
                    // failure.
                    if (response.code != 0) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace), needRemote = true)
                    }
                    response
                } catch (e: Throwable) {
                    // Logout rules for HTTP 401: when not logged in, log out; when logged in,
                    // ignore it while a PIN login is running, otherwise log out only if the token
                    // the request carried equals the current token. Example: request sent with
                    // token A, token then refreshed to B, 401 arrives → A differs from B, so it is
                    // only logged.
                    if (e is HttpException && e.code() == 401) {
                        if (AuthManager.isLoggedIn()) {
                            // 正在进行 PIN 登录，收到旧请求的 401 不触发全局 logout
                            if (AuthManager.isPinLoginInProgress()) {
                                LogUtils.logEvent(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                // Reads the Authorization header of the request that produced the
                                // 401 and strips the Bearer prefix. If the header is absent this
                                // is null, which differs from any non-null current token, so such
                                // a 401 is ignored; if both are null they are equal and logout
                                // runs.
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val accessToken = AuthManager.token()
                                // 宽限期内：如果请求携带的 token 与当前有效 token 不一致，视为旧请求，不触发 logout
                                if (requestToken != accessToken) {
                                    LogUtils.logEvent(
                                        "Exception",
                                        mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                    )
                                } else {
                                    AuthManager.logout()
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }

                    // The x-tid response header becomes the logged xid; a generated one is used
                    // when the error is not an HttpException or the header is missing.
                    val requestId = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                    // Reads at most 8 KB of the error body for the log and closes its source
                    // through use. Example: contentLength 300 requests 300 bytes, 20000 requests
                    // 8192, unknown (-1) requests 8192; read may deliver fewer bytes than
                    // requested. The result is null when there is no HttpException or no error
                    // body.
                    val httpRespMsg = (e as? HttpException)?.response()?.errorBody()?.let { errorBody ->
                        val source = errorBody.source()
                        source.use {
                            val buffer = okio.Buffer()
                            val contentLength = errorBody.contentLength()
                            // 长度未知时（-1）最多读取 8KB
                            source.read(buffer, if (contentLength < 0) 1024 * 8L else minOf(1024 * 8L, contentLength))
                            buffer.readUtf8()
                        }
                    }
                    // 统一转换异常
                    val apiException = ApiException.from(e)
                    // 构造 BaseModel
                    val mBaseModel = apiException.toResponse<PayInOutOptionModel>()
                    // Phase 1 log: exception class, HTTP status (empty string for non-HTTP
                    // errors), converted code and msg, error-body text, exception type name and
                    // cause class, sent with needRemote.
                    LogUtils.logEvent("apiError", mapOf("phase" to 1, "exception" to e::class.java.simpleName, "e.code" to (if ((e is HttpException)) e.code() else  ""), "code" to mBaseModel.code, "msg" to mBaseModel.msg, "httpMsg" to httpRespMsg, "type" to apiException.type.name, "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"), "xid" to (requestId ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace, ), needRemote = true)
                    mBaseModel
                }
            }
        // Only code 0 counts as success; data is passed through even when null.
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Builds a paged stream of cash records. The same page size feeds PagingConfig and each paging
     * source, and every source shares queryParams and the onRefresh callback.
     */
    fun getCashRecordsFlow(
        queryParams: Map<String, @JvmSuppressWildcards Any>,
        onRefresh: (CashOperationModel) -> Unit
    ): Flow<PagingData<CashRecordList>> {
        // queryParams must hold page_size as an Int; a missing or differently typed value makes
        // this cast throw before any Pager is built.
        val pageSize = queryParams["page_size"] as Int
        // The factory lambda creates a new CashBoxListPagingSource each time the Pager asks for
        // one, for example after invalidation, since a Paging 3 source cannot be reused.
        return Pager(
            config = PagingConfig(pageSize),
            pagingSourceFactory = {
                CashBoxListPagingSource(
                    cashBoxApi = cashBoxApi,
                    queryParams = queryParams,
                    pageSize = pageSize,
                    onRefresh = onRefresh
                )
            }
        ).flow
    }

    /**
     * Fetches the clerk list for shopId with the same connectivity check, logging, 401 rules and
     * error-body capture as getCashDrawerOperationSetting; code 0 yields the possibly null
     * ClerkListModel, any other code a CommonApiException failure.
     */
    suspend fun getClerkList(shopId: String): Result<ClerkListModel?> {
        val stackTrace = LogUtils.buildCallStack()
        val baseModel =
            withContext(Dispatchers.IO) {
                try {
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), needRemote = true)
                        throw HttpException(ApiResponse.error<Any>(-1, null))
                    }
                    val response = cashBoxApi.getClerks(shopId)
                    if (response.code != 0) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace), needRemote = true)
                    }
                    response
                } catch (e: Throwable) {
                    // Same 401 decision as above: log out when not logged in or when the request's
                    // token matches the current one; ignore it during PIN login or for a stale
                    // token.
                    if (e is HttpException && e.code() == 401) {
                        if (AuthManager.isLoggedIn()) {
                            // 正在进行 PIN 登录，收到旧请求的 401 不触发全局 logout
                            if (AuthManager.isPinLoginInProgress()) {
                                LogUtils.logEvent(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val accessToken = AuthManager.token()
                                // 宽限期内：如果请求携带的 token 与当前有效 token 不一致，视为旧请求，不触发 logout
                                if (requestToken != accessToken) {
                                    LogUtils.logEvent(
                                        "Exception",
                                        mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                    )
                                } else {
                                    AuthManager.logout()
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }

                    val requestId = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                    val httpRespMsg = (e as? HttpException)?.response()?.errorBody()?.let { errorBody ->
                        val source = errorBody.source()
                        source.use {
                            val buffer = okio.Buffer()
                            val contentLength = errorBody.contentLength()
                            // 长度未知时（-1）最多读取 8KB
                            source.read(buffer, if (contentLength < 0) 1024 * 8L else minOf(1024 * 8L, contentLength))
                            buffer.readUtf8()
                        }
                    }
                    // 统一转换异常
                    val apiException = ApiException.from(e)
                    // 构造 BaseModel
                    val mBaseModel = apiException.toResponse<ClerkListModel>()
                    LogUtils.logEvent("apiError", mapOf("phase" to 1, "exception" to e::class.java.simpleName, "e.code" to (if ((e is HttpException)) e.code() else  ""), "code" to mBaseModel.code, "msg" to mBaseModel.msg, "httpMsg" to httpRespMsg, "type" to apiException.type.name, "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"), "xid" to (requestId ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace, ), needRemote = true)
                    mBaseModel
                }
            }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Asks the server to open the cash box for shopId. The request body holds only shop_id and the
     * response data is ignored: code 0 gives success(true), anything else a CommonApiException
     * failure.
     */
    suspend fun openCashBox(
        shopId: String,
    ): Result<Boolean> {
        val map = mapOf("shop_id" to shopId,)
        val stackTrace = LogUtils.buildCallStack()
        val baseModel =
            withContext(Dispatchers.IO) {
                try {
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), needRemote = true)
                        throw HttpException(ApiResponse.error<Any>(-1, null))
                    }
                    val response = cashBoxApi.openCashBox(map)
                    if (response.code != 0) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace), needRemote = true)
                    }
                    response
                } catch (e: Throwable) {
                    if (e is HttpException && e.code() == 401) {
                        if (AuthManager.isLoggedIn()) {
                            // 正在进行 PIN 登录，收到旧请求的 401 不触发全局 logout
                            if (AuthManager.isPinLoginInProgress()) {
                                LogUtils.logEvent(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val accessToken = AuthManager.token()
                                // 宽限期内：如果请求携带的 token 与当前有效 token 不一致，视为旧请求，不触发 logout
                                if (requestToken != accessToken) {
                                    LogUtils.logEvent(
                                        "Exception",
                                        mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                    )
                                } else {
                                    AuthManager.logout()
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }

                    val requestId = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                    val httpRespMsg = (e as? HttpException)?.response()?.errorBody()?.let { errorBody ->
                        val source = errorBody.source()
                        source.use {
                            val buffer = okio.Buffer()
                            val contentLength = errorBody.contentLength()
                            // 长度未知时（-1）最多读取 8KB
                            source.read(buffer, if (contentLength < 0) 1024 * 8L else minOf(1024 * 8L, contentLength))
                            buffer.readUtf8()
                        }
                    }
                    // 统一转换异常
                    val apiException = ApiException.from(e)
                    // 构造 BaseModel
                    val mBaseModel = apiException.toResponse<Any>()
                    LogUtils.logEvent("apiError", mapOf("phase" to 1, "exception" to e::class.java.simpleName, "e.code" to (if ((e is HttpException)) e.code() else  ""), "code" to mBaseModel.code, "msg" to mBaseModel.msg, "httpMsg" to httpRespMsg, "type" to apiException.type.name, "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"), "xid" to (requestId ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace, ), needRemote = true)
                    mBaseModel
                }
            }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Records a cash operation for shopId. amount, operationType and noteType are sent unchanged
     * as amount, operation_type and notes; this method does not check or convert them.
     */
    suspend fun operationCashBox(
        shopId: String,
        amount: Long,
        noteType: String,
        operationType: String
    ): Result<Boolean> {
        val map = mapOf(
            "shop_id" to shopId,
            "amount" to amount,
            "operation_type" to operationType,
            "notes" to noteType
        )
        val stackTrace = LogUtils.buildCallStack()
        val baseModel =
            withContext(Dispatchers.IO) {
                try {
                    // Offline handling and the rest of the request steps match
                    // getCashDrawerOperationSetting; only the request body and the final code
                    // mapping differ.
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), needRemote = true)
                        throw HttpException(ApiResponse.error<Any>(-1, null))
                    }
                    val response = cashBoxApi.operationCashBox(map)
                    if (response.code != 0) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace), needRemote = true)
                    }
                    response
                } catch (e: Throwable) {
                    if (e is HttpException && e.code() == 401) {
                        if (AuthManager.isLoggedIn()) {
                            // 正在进行 PIN 登录，收到旧请求的 401 不触发全局 logout
                            if (AuthManager.isPinLoginInProgress()) {
                                LogUtils.logEvent(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val accessToken = AuthManager.token()
                                // 宽限期内：如果请求携带的 token 与当前有效 token 不一致，视为旧请求，不触发 logout
                                if (requestToken != accessToken) {
                                    LogUtils.logEvent(
                                        "Exception",
                                        mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                    )
                                } else {
                                    AuthManager.logout()
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }

                    val requestId = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                    val httpRespMsg = (e as? HttpException)?.response()?.errorBody()?.let { errorBody ->
                        val source = errorBody.source()
                        source.use {
                            val buffer = okio.Buffer()
                            val contentLength = errorBody.contentLength()
                            // 长度未知时（-1）最多读取 8KB
                            source.read(buffer, if (contentLength < 0) 1024 * 8L else minOf(1024 * 8L, contentLength))
                            buffer.readUtf8()
                        }
                    }
                    // 统一转换异常
                    val apiException = ApiException.from(e)
                    // 构造 BaseModel
                    val mBaseModel = apiException.toResponse<Any>()
                    LogUtils.logEvent("apiError", mapOf("phase" to 1, "exception" to e::class.java.simpleName, "e.code" to (if ((e is HttpException)) e.code() else  ""), "code" to mBaseModel.code, "msg" to mBaseModel.msg, "httpMsg" to httpRespMsg, "type" to apiException.type.name, "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"), "xid" to (requestId ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace, ), needRemote = true)
                    mBaseModel
                }
            }
        // Code 28008 in the resulting BaseModel maps to ShiftIsNotOpenException; every other
        // non-zero code maps to CommonApiException. Example: server answers code 28008 → phase 2
        // log, then failure(ShiftIsNotOpenException); code 5 → failure(CommonApiException).
        return when (baseModel.code) {
            0 -> Result.success(true)
            28008 -> Result.failure(ShiftIsNotOpenException())
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    /**
     * Updates the pay-in and/or pay-out option lists for shopId. Unlike the other request methods
     * it returns the raw BaseModel, so the caller must check its code itself; the request steps
     * match getCashDrawerOperationSetting.
     */
    suspend fun updateCashDrawerOperationSetting(
        shopId: String,
        payInOptionList: List<PayInOutOptionList>? = null,
        payOutOptionList: List<PayInOutOptionList>? = null
    ): BaseModel<Any> {
        // fields names which lists the request carries. Examples: both lists given → fields =
        // [pay_in_option_list, pay_out_option_list]; only payOut → [pay_out_option_list]; neither
        // → only shop_id is sent, with no fields key. An empty but non-null list is still sent and
        // named.
        val map = mutableMapOf<String, Any?>("shop_id" to shopId)
        payInOptionList?.let {
            map["pay_in_option_list"] = it
            map["fields"] = listOf("pay_in_option_list")
        }
        payOutOptionList?.let {
            map["pay_out_option_list"] = it
            // Appends to whatever the pay-in step left; orEmpty covers the case where no fields
            // entry exists yet.
            map["fields"] = (map["fields"] as? List<*>).orEmpty() + "pay_out_option_list"
        }

        val stackTrace = LogUtils.buildCallStack()

        val baseModel =
            withContext(Dispatchers.IO) {
               try {
                    if (!NetworkUtils.isConnected()) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), needRemote = true)
                        throw HttpException(ApiResponse.error<Any>(-1, null))
                    }
                    val response = cashBoxApi.updateOperationSetting(map)
                    if (response.code != 0) {
                        LogUtils.logEvent("apiError", mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace), needRemote = true)
                    }
                    response
                } catch (e: Throwable) {
                    if (e is HttpException && e.code() == 401) {
                        if (AuthManager.isLoggedIn()) {
                            // 正在进行 PIN 登录，收到旧请求的 401 不触发全局 logout
                            if (AuthManager.isPinLoginInProgress()) {
                                LogUtils.logEvent(
                                    "Exception",
                                    mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                )
                            } else {
                                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                                val accessToken = AuthManager.token()
                                // 宽限期内：如果请求携带的 token 与当前有效 token 不一致，视为旧请求，不触发 logout
                                if (requestToken != accessToken) {
                                    LogUtils.logEvent(
                                        "Exception",
                                        mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                    )
                                } else {
                                    AuthManager.logout()
                                }
                            }
                        } else {
                            AuthManager.logout()
                        }
                    }

                    val requestId = (e as? HttpException)?.response()?.headers()?.get("x-tid")
                    val httpRespMsg = (e as? HttpException)?.response()?.errorBody()?.let { errorBody ->
                        val source = errorBody.source()
                        source.use {
                            val buffer = okio.Buffer()
                            val contentLength = errorBody.contentLength()
                            // 长度未知时（-1）最多读取 8KB
                            source.read(buffer, if (contentLength < 0) 1024 * 8L else minOf(1024 * 8L, contentLength))
                            buffer.readUtf8()
                        }
                    }
                    // 统一转换异常
                    val apiException = ApiException.from(e)
                    // 构造 BaseModel
                    val mBaseModel = apiException.toResponse<Any>()
                    LogUtils.logEvent("apiError", mapOf("phase" to 1, "exception" to e::class.java.simpleName, "e.code" to (if ((e is HttpException)) e.code() else  ""), "code" to mBaseModel.code, "msg" to mBaseModel.msg, "httpMsg" to httpRespMsg, "type" to apiException.type.name, "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"), "xid" to (requestId ?: Defaults.DefaultXid.generate()), "stackTrace" to stackTrace, ), needRemote = true)
                    mBaseModel
                }
            }
        // Returned as is, including models built from caught exceptions, with no Result wrapping.
        return baseModel
    }

    /** The last pay-in/pay-out reasons fetched by pullAndUpdateConfigs. */
    var operationSetting: PayInOutOptionModel? = null
        /**
         * Only pullAndUpdateConfigs writes this. A failed fetch leaves the previous value, while a
         * successful fetch with null data sets it to null.
         */
        private set

    /** Fetches the cash drawer's pay-in/pay-out reasons again and keeps them. */
    suspend fun pullAndUpdateConfigs() {
        // Whatever CacheStore returns under cur_shop_id is used as the shop id for the request.
        val shopId = CacheStore.getString(Utils.getApp(), "cur_shop_id", "")
        // onSuccess fires only for code 0; failures were already logged inside
        // getCashDrawerOperationSetting and are otherwise dropped here.
        getCashDrawerOperationSetting(shopId).onSuccess { operationSetting = it }
    }
}
