/*
 * Fetches timezone information for one shop by shopId and returns it as a BaseModel. The call is
 * wrapped so that a disconnected network, an HTTP error or any other Throwable is logged and
 * converted by ApiException into a failure model. An HTTP 401 may call
 * AuthManager.handleUnauthorized, depending on the grace period, a PIN login in progress and the
 * token the request was sent with. Phase 0 marks offline, phase 1 a caught exception and phase 2 a
 * non-zero response code.
 */
package com.fensaren.data.shop.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun ShopRepository.fetchTimezoneShopInfo(
    stackTrace: String,
    shopId: String
): BaseModel<TimezoneShopInfoModel> {
    val response = try {
        // The HttpException thrown when offline lands in the catch below, so this case also
        // produces a phase 1 log and an ApiException-built model.
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                showInUI = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val response = api.getTimezoneShopInfo(shopId)
        response
    } catch (e: Throwable) {
        val (xid, httpMsg) = if (e is HttpException) {
            // Status codes other than 401 leave AuthManager untouched and only feed the log.
            if (e.code() == 401) {
                val status: Boolean = AuthManager.isInGracePeriod()
                // With no grace period, a 401 always calls handleUnauthorized; during it, the 401
                // is skipped if a PIN login is running or the request's bearer token is no longer
                // current.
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
                        // Only a 401 sent with the current token reaches handleUnauthorized here.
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
            // The x-tid header value is logged as xid, and DefaultXid.get() stands in when the
            // header is missing.
            val xid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KiB of the error body for the log
            val httpMsg = e.response()?.errorBody()
                ?.source()?.use { source ->
                    val buffer = Buffer()
                    val amount = e.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) requests up to 8192 bytes; otherwise the smaller of
                    // the length and 8192, e.g. 500 bytes for a 500-byte body and 8192 for a
                    // 50000-byte one. Fewer bytes may arrive, and use closes the source.
                    source.read(buffer, if (amount < 0L) 8192L else minOf(8192L, amount))
                    buffer.readUtf8()
                }
            xid to httpMsg
        } else {
            null to null
        }

        // Returning from inside catch ends the function here, so the phase 2 check only runs on
        // real API responses.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse<TimezoneShopInfoModel>()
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
    // Any code other than 0 is logged with its reason and data, and the response is still returned
    // as is for the caller to inspect.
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
