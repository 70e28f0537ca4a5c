/*
 * Performs the points activity request for one supplier and, on any Throwable, returns the error
 * BaseModel produced by ApiException instead of propagating it. Offline calls are logged as phase
 * 0 and then thrown into the catch. Caught failures are logged as phase 1 with the HTTP code,
 * error body and x-tid header, and a delivered response with a non-zero code is logged as phase 2.
 * On a 401 the user is logged out unless a PIN login is running or the rejected request used a
 * token other than the current one.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

suspend fun CRMRepository.pointActivityApiCall(
    stackTrace: String,
    supplierId: String
): BaseModel<PointsActivityModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            //phase 0
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), logLocalPriority = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        } else {
            // supplierId is the only request parameter, sent as supplier_id.
            crmApi.getPointActivity(mapOf("supplier_id" to supplierId))
        }
    } catch (e: Throwable) {
        var xid: String? = null
        var httpMsg: String? = null
        val isHttp = e is HttpException
        if (isHttp) {
            // Four outcomes: logged in with a PIN login under way, ignored; logged in and the
            // request's Bearer token differs from AuthManager.getToken(), ignored as an older
            // request; logged in with the same token, logout; not logged in, logout.
            if (e.code() == 401){
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLogging()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略","stackTrack" to stackTrace))
                    } else {
                        val requestAuthHeader =
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                        if (requestAuthHeader != AuthManager.getToken()) { //窗口期内的 可能是旧token
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            //说明没必要退出
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    AuthManager.logout()
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            // The error body is read only for HttpException; other exceptions log a null httpMsg
            // and the default xid.
            httpMsg = e.response()?.errorBody()
                ?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength() is -1 when the length is unknown
                    source.read(buffer, if (contentLength < 0L) 8192L else minOf(8192L, contentLength))
                    buffer.readUtf8()
                }
        }
        // Returning from inside catch skips the trailing also, so caught failures are logged once,
        // as phase 1, not again as phase 2.
        return ApiException.apiException(e).run {
            val errorRes = toResponse<PointsActivityModel>()
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (isHttp) e.code() else "",
                    "code" to errorRes.code,
                    "msg" to errorRes.msg,
                    "httpMsg" to httpMsg,
                    "type" to type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: Defaults.DefaultXid.getDefault()),
                    "stackTrace" to stackTrace
                ), logLocalPriority = true
            )
            errorRes
        }
    }.also {
        // Here it is the body from getPointActivity; a code of 0 is taken as success and not
        // logged.
        if (it.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: Defaults.DefaultXid.getDefault()),
                    "stackTrace" to stackTrace
                ), logLocalPriority = true
            )
        }
    }
}
