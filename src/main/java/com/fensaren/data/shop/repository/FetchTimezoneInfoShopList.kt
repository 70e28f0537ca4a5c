/*
 * Fetches the timezone info shop list for a user and returns it as a BaseModel. Any Throwable from
 * the call is logged and turned into a failure model through ApiException instead of being
 * rethrown. A 401 may call AuthManager.handleUnauthorized, depending on the grace period, a
 * running PIN login and which token the request carried. Log entries are tagged by phase: 0 for
 * offline, 1 for a caught exception and 2 for a non-zero response code.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun ShopRepository.fetchTimezoneInfoShopList(
    stackTrace: String,
    userId: String
): BaseModel<TimezoneInfoShopListModel> {
    val response = try {
        // The exception thrown here is caught by the catch below, so an offline device gets a
        // phase 0 log, then a phase 1 log and a model built by ApiException.
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                showInUI = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val response = api.getTimezoneInfoShopList(userId)
        response
    } catch (e: Throwable) {
        val (xid, httpMsg) = if (e is HttpException) {
            // Only a 401 reaches AuthManager; any other HTTP code goes straight to the header and
            // body logging.
            if (e.code() == 401) {
                val status: Boolean = AuthManager.isInGracePeriod()
                // Outside the grace period every 401 calls handleUnauthorized; inside it, the 401
                // is ignored while a PIN login runs or when the token the request carried differs
                // from the current one.
                if (status) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A 401 for a request sent with an outdated token is ignored
                        val curToken = e.response()?.raw()
                            ?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // Only a 401 for the token currently held reaches handleUnauthorized
                        // inside the grace period.
                        if (curToken != AuthManager.getToken()) {
                            LogUtils.log(
                                "Exception", mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.handleUnauthorized()
                        }
                    }
                } else {
                    AuthManager.handleUnauthorized()
                }
            }
            // The x-tid response header is logged as xid; when it is absent, the log falls back to
            // DefaultXid.get().
            val xid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KiB of the error body for the log
            val httpMsg = e.response()?.errorBody()
                ?.source()?.use { source ->
                    val buffer = Buffer()
                    val amount = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength() is -1 when the length is unknown, and then up to 8192 bytes
                    // are requested; a 300-byte body asks for 300, a 20000-byte body for 8192.
                    // read may deliver fewer bytes than asked, and use closes the source
                    // afterwards.
                    source.read(buffer, if (amount < 0L) 8192L else minOf(8192L, amount))
                    buffer.readUtf8()
                }
            xid to httpMsg
        } else {
            null to null
        }

        // This return leaves the whole function, so the code check below only ever sees responses
        // that the API call itself produced.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<TimezoneInfoShopListModel>()
        LogUtils.log(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            showInUI = true
        )
        return response
    }
    // A non-zero code is logged but still returned unchanged, so callers must check code
    // themselves; only 0 skips this log.
    if (response.code != 0) {
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            showInUI = true
        )
    }

    return response
}
