/*
 * Runs the table-detail request and turns its failures into a BaseModel<PhoneTableDetailModel>
 * instead of passing them to the caller; only coroutine cancellation is rethrown. When connected,
 * it returns the api body as it is and logs a non-zero code as phase 2. When offline, it logs
 * phase 0 and throws, so that case takes the same catch path as HTTP failures. That path applies
 * the 401 session rules through AuthManager, collects the x-tid header and a bounded error body,
 * builds the error model through ApiException and logs it as phase 1.
 */
package com.fensaren.data.table.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun TableRepository.getTableDetailApiErrorHandler(stackTrace: String,
        orderId: String,
        shopId: String): BaseModel<PhoneTableDetailModel> {
    return try {
      if (NetworkUtils.isConnected()) {
        val _body_ = api.getTableDetail(orderId,
          shopId)
        // A non-zero code is a failure reported inside a successful HTTP response; it is only
        // logged, and the body still goes back to the caller.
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
        // The throw sends the offline case into the catch below, so ApiException.from builds its
        // error model like any other HttpException.
        throw HttpException(ApiResponse.error(-1, null))
      }
    } catch (e: Throwable) {
        // Rethrown so that a cancelled coroutine stops instead of being turned into an error
        // model.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // On a 401, no logged-in user means logout, a PIN login in progress means the 401 is
            // ignored, and otherwise the request's token decides.
            if (e.code() == 401) {
                val authMgr = AuthManager
                if (!authMgr.isLoggedIn()) {
                    authMgr.logout()
                } else if (authMgr.isPinLoginInProgress()) {
                    // PIN 登录进行中，忽略该 401
                    LogUtils.logError(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                    )
                } else {
                    val requestToken = e.response()?.raw()?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = authMgr.getAccessToken()
                    // A 401 for a request sent with a token other than the current one does not
                    // end the session; only the current token's 401 logs out.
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
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buf = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时按上限读取
                source.read(buf, if (contentLength < 0) 8192L else minOf(8192L, contentLength))
                buf.readUtf8()
            }
        }

        val apiErr = ApiException.from(e)
        val apiErrResp = apiErr.toResponse<PhoneTableDetailModel>()
        LogUtils.logError(
            "apiError",
            mapOf("phase" to 1, "exception" to e::class.java.simpleName, "e.code" to (if (e is HttpException) e.code() else ""), "code" to apiErrResp.code, "msg" to apiErrResp.msg,
              "httpMsg" to httpMsg, "type" to apiErr.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (xid ?: Defaults.DEFAULT_XID), "stackTrace" to stackTrace),
            isHandled = true
        )

        apiErrResp
    }
}
