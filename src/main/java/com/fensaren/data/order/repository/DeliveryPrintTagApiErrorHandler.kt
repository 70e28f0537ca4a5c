/*
 * Sends a delivery print tag request built from params and returns its BaseModel, catching
 * failures and turning them into a model. Offline state is logged as phase 0 and raised as an
 * HttpException, so it joins the catch path. There a 401 may clear the stored token, and the x-tid
 * header and a capped slice of the error body are captured. ApiException then converts the
 * throwable into the failed response, which is logged as phase 1 and returned. A model the server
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
import kotlin.math.min

internal suspend fun CloudPrinterRepository.deliveryPrintTagApiErrorHandler(
    methodName: String, params: Map<String, Any>
): BaseModel<Any> {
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
            // It is thrown rather than returned so the offline case gets the same conversion and
            // phase-1 logging as real request errors.
            throw HttpException(ApiResponse.error(-1, null))
        }
        cloudPrinterApi.deliveryPrintTag(params)
    } catch (ex: Throwable) {
        var httpMsg: String? = null
        var xid: String? = null
        if (ex is HttpException) {
            if (ex.code() == 401) {
                // A 401 is only logged while a PIN login runs, or when the bearer token the
                // request carried differs from the current one, because such a response belongs to
                // an older request. Otherwise the token is cleared, and it is also cleared when
                // nobody is logged in.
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
            // The length is capped at 8192 bytes. An unknown length of -1 still asks for 8192,
            // while 0 asks for none, so a bodiless error logs an empty httpMsg.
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

        // The return leaves the function here, so converted errors never reach the phase-2 check
        // below.
        return ApiException.from(ex).run {
            val response = toResponse<Any>()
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
    // Zero counts as success. Any other code returned by the server is logged together with its
    // reason, data and trace id.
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
