/*
 * Sends a table QR-code scan query and returns a BaseModel<TableCodeModel> whether the call
 * succeeds or fails; coroutine cancellation is the one exception it rethrows. A connected call
 * returns the api body, logging a non-zero code as phase 2. With no network it logs phase 0 and
 * throws an HttpException, which the catch treats like a server error. There, a 401 may log the
 * user out through AuthManager, the x-tid header and the first bytes of the error body are kept
 * for the log, and ApiException converts the throwable into the returned model, logged as phase 1.
 */
package com.fensaren.data.table.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun TableRepository.queryTableScanResultApiErrorHandler(stackTrace: String,
        qrCode: String,
        tableId: String): BaseModel<TableCodeModel> {
    return try {
      if (NetworkUtils.isConnected()) {
        // The request carries qrCode under the key "code" and tableId under "table_id" in one map.
        val _body_ = api.queryTableScanResult(mapOf("code" to qrCode, "table_id" to tableId))
        // Business errors arrive with HTTP success, so they are logged here but not converted; the
        // caller receives the body and must check its code.
        if (_body_.code != 0) {
          LogUtils.logError(
            "apiError",
            mapOf("phase" to 2, "code" to _body_.code, "msg" to _body_.msg,
              "reason" to _body_.reason, "data" to _body_.data,
              "xid" to (_body_.xid ?: Defaults.DEFAULT_XID), "stackTrace" to stackTrace),
            isHandled = true
          )

        }
        _body_
      } else {
        // 网络未连接，直接抛出转换为 ApiException
        LogUtils.logError(
          "apiError",
          mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
          isHandled = true
        )
        throw HttpException(ApiResponse.error(-1, null))
      }
    } catch (e: Throwable) {
        // Cancellation must propagate, or the catch-all below would swallow it as an ordinary
        // error.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val authMgr = AuthManager
                // If no user is logged in, the 401 logs out; during a PIN login it is ignored as
                // coming from an earlier request.
                if (!authMgr.isLoggedIn()) {
                    authMgr.logout()
                } else if (authMgr.isPinLoginInProgress()) {
                    // PIN 登录进行中，忽略该 401
                    LogUtils.logError(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    // The token is taken from the failing request's Authorization header minus
                    // "Bearer ", so it can be compared with the token now held.
                    val requestToken = e.response()?.raw()?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = authMgr.getAccessToken()
                    if (requestToken != currentToken) {
                        // Token 宽限期内的旧请求失败，忽略，不触发登出
                        LogUtils.logError(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                        )
                    } else {
                        // 当前 Token 的请求返回 401，正常登出
                        authMgr.logout()
                    }
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            // use closes the error-body source after reading, even if the read throws.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buf = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时按上限读取
                source.read(buf, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buf.readUtf8()
            }
        }

        val apiErr = ApiException.from(e)
        val apiErrResp = apiErr.toResponse<TableCodeModel>()
        LogUtils.logError(
            "apiError",
            mapOf("phase" to 1, "exception" to e::class.java.simpleName, "e.code" to (if (e is HttpException) e.code() else ""), "code" to apiErrResp.code, "msg" to apiErrResp.msg,
              "httpMsg" to httpMsg, "type" to apiErr.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xid ?: Defaults.DEFAULT_XID), "stackTrace" to stackTrace),
            isHandled = true
        )

        // The converted error model is returned in place of the exception.
        apiErrResp
    }
}
