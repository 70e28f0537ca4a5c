/*
 * Fetches one shop's cloud auto-print setting and hands back a BaseModel, converting caught
 * failures into a model instead of rethrowing them. When the network is down it logs phase 0 and
 * throws an HttpException, so the offline case follows the same catch path as HTTP errors. In that
 * path, a 401 may clear the stored token, the trace id and part of the error body are captured,
 * and ApiException builds the failed response that is logged as phase 1. A model the server
 * returns with a nonzero code is logged as phase 2.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import com.fensaren.data.order.repository.ErrorLogger
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import kotlin.math.min

/**获取自动打印状态*/
internal suspend fun CloudPrinterRepository.cloudAutoPrintSettingApiErrorHandler(
    methodName: String, shopId: String
): BaseModel<Map<String, Any>> {
    // The catch block returns from the whole function, so res only ever holds a model the API call
    // itself produced.
    val res = try {
        if (!NetworkUtils.isConnected()) {
            ErrorLogger.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to methodName,
                ),
                upload = true
            )
            throw HttpException(ApiResponse.error(-1, null))
        }
        cloudPrinterApi.getCloudAutoPrintSetting(shopId)
    } catch (ex: Throwable) {
        var httpMsg: String? = null
        var xid: String? = null
        if (ex is HttpException) {
            // The token is cleared when the user is not logged in. When logged in, it is cleared
            // only if no PIN login is running and the request's token, after stripping "Bearer ",
            // equals the current one. Otherwise the 401 is logged as coming from an old request
            // and ignored.
            if (ex.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLogin()) {
                        ErrorLogger.log(
                            "Exception", mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to methodName,
                            )
                        )
                    } else if (ex.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ") != AuthManager.getToken()
                    ) {
                        ErrorLogger.log(
                            "Exception", mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to methodName,
                            )
                        )
                    } else {
                        AuthManager.clearToken()
                    }
                } else {
                    AuthManager.clearToken()
                }
            }
            xid = ex.response()?.headers()?.get("x-tid")
            // This is one read of up to 8192 bytes. A 20000-byte body yields its first 8192 bytes,
            // and a reported length of 0 reads nothing. use closes the source afterwards.
            httpMsg = ex.response()?.errorBody()?.source()?.use { source ->
                Buffer().apply {
                    source.read(
                        this,
                        (ex.response()?.errorBody()?.contentLength() ?: 0L).let { length ->
                            // an unknown length (-1) still reads up to the cap
                            if (length < 0) 8192L else min(8192L, length)
                        }
                    )
                }.readUtf8()
            }
        }

        return ApiException.from(ex).run {
            val response = toResponse<Map<String, Any>>()
            ErrorLogger.log(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to ex.javaClass.simpleName,
                    "e.code" to if (ex is HttpException) ex.code() else "",
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to type.name,
                    "cause" to (ex.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to methodName
                ),
                upload = true
            )
            response
        }
    }
    // Only server-delivered models reach here. A nonzero code is treated as a failure and logged
    // with its reason and data, using the default trace id when res.xid is null.
    if (res.code != 0) {
        ErrorLogger.log(
            "apiError", mapOf(
                "phase" to 2,
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to methodName,
            ),
            upload = true
        )
    }
    return res
}
