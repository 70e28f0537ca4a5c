/*
 * Calls the pre-checkout detail API and turns each outcome into a BaseModel while reporting
 * problems to the error logger. Control passes a connectivity check, then the API call, and on a
 * throwable a catch block. That block settles 401s with AuthManager, collects the x-tid header and
 * part of the error body, and builds the model from ApiException. The caller's stackTrace string
 * is attached to each report.
 */
package com.fensaren.data.online_pay.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import kotlin.coroutines.cancellation.CancellationException
import app.log.LogUtils
import log.XidGenerator
import okio.Buffer
import http.ApiResponse
import retrofit2.HttpException
import retrofit2.Response

/**
 * Never throws except on cancellation. It returns the API model, even with a nonzero code, or a model built through
 * ApiException for any throwable. Phase 0 marks the pre-request check, 2 a nonzero code and 1 a
 * thrown error.
 */
suspend fun preCheckoutDetailApiErrorHandler(
    onlinePayRepository: OnlinePayRepository,
    stackTrace: String,
    map: Map<String, String>
): BaseModel<CheckoutRecordList> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.ErrorLoggerInstance.logEvent(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                isReport = true
            )
            // Thrown into this function's own catch, so an offline call also produces a phase 1
            // log and a model built through ApiException.
            throw HttpException(ApiResponse.error(-1, null))
        }
        // A nonzero code is only logged, and the bean is still returned. When the bean has no xid,
        // a generated one goes into the log instead.
        onlinePayRepository.api.preCheckoutDetail(map).also { bean ->
            if (bean.code != 0) {
                LogUtils.ErrorLoggerInstance.logEvent(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to bean.code,
                        "msg" to bean.msg,
                        "reason" to bean.reason,
                        "data" to bean.data,
                        "xid" to (bean.xid ?: XidGenerator.generate()),
                        "stackTrace" to stackTrace
                    ),
                    isReport = true
                )
            }
        }

    } catch (e: Throwable) {
        // Rethrown before any logging so coroutine cancellation is not turned into an error model.
        if (e is CancellationException) throw e
        // Non-HTTP throwables yield two nulls, so the phase 1 log gets a generated xid and a null
        // httpMsg.
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 from a request sent with an outdated token is ignored while a re-login is settling
                if (AuthManager.isInGracePeriod()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.ErrorLoggerInstance.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // With no Authorization header this is null. Null differs from any
                        // non-null current token, so the 401 is then treated as coming from an old
                        // request.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        if (requestToken != AuthManager.currentToken()) {
                            LogUtils.ErrorLoggerInstance.logEvent(
                                "Exception",
                                mapOf(
                                    "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            // A 401 sent with the current token ends the session even inside the
                            // grace period.
                            AuthManager.onUnauthorized()
                        }
                    }
                } else {
                    AuthManager.onUnauthorized()
                }
            }
            val tid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8 KiB of the error body for the log
            val errorBody = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // A negative (unknown) length reads up to 8192 bytes. A length of 20000 gives
                // 8192, 300 gives 300, and a missing body length gives 0. A single read may return
                // fewer bytes than requested.
                source.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                buffer.readUtf8()
            }
            Pair(tid, errorBody)
        } else {
            Pair(null, null)
        }
        val apiException = ApiException.from(e)
        val model: BaseModel<CheckoutRecordList> = apiException.toResponse()
        LogUtils.ErrorLoggerInstance.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: XidGenerator.generate()),
                "stackTrace" to stackTrace
            ),
            isReport = true
        )
        // Returned whatever the 401 handling did, so callers check the model's code rather than
        // relying on an exception.
        model
    }
}
