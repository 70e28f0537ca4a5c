/*
 * Requests pre-paid printing through one of two API endpoints, chosen by isPhone, and hands back a
 * BaseModel for both server replies and thrown errors. A failed connectivity check is logged as
 * phase 0 and a nonzero code in the reply as phase 2. A caught throwable is logged as phase 1,
 * after 401 handling with AuthManager and after the x-tid header and error body are extracted.
 * Each report carries the caller-supplied stackTrace string.
 */
package com.fensaren.data.online_pay.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.LogUtils
import log.XidGenerator
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

/**
 * Returns the reply even when its code is nonzero. Failures that throw, including the offline
 * case, come back as a model built by ApiException.toResponse, with code and msg taken from that
 * conversion.
 */
suspend fun printPrePaidApiErrorHandler(
    onlinePayRepository: OnlinePayRepository,
    stackTrace: String,
    isPhone: Boolean,
    map: Map<String, String>
): BaseModel<PreCheckoutModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.ErrorLoggerInstance.logEvent(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                isReport = true
            )
            // Caught by the catch below, so being offline is reported twice: here as phase 0 and
            // there as phase 1.
            throw HttpException(ApiResponse.error(-1, null))
        }
        // The two branches differ only in the endpoint called, and their phase 2 logging is
        // identical.
        if (isPhone) {
            onlinePayRepository.api.printPrePaidPhone(map).also { bean ->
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
        } else {
            onlinePayRepository.api.printPrePaid(map).also { bean ->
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
        }

    } catch (e: Throwable) {
        // xid is filled from the x-tid response header and httpMsg from the error body. For
        // anything other than an HttpException, both stay null.
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 from a request sent with an outdated token is ignored while a re-login is settling
                if (AuthManager.isInGracePeriod()) {
                    // During a PIN login inside the grace period, the 401 is logged under the
                    // "Exception" event and AuthManager is not notified.
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.ErrorLoggerInstance.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // The header value, minus its "Bearer " prefix, is compared with the
                        // current token. A mismatch means the request predates the token now held,
                        // and only a log entry is written. A missing header also counts as a
                        // mismatch unless the current token is null too.
                        if (requestToken != AuthManager.currentToken()) {
                            LogUtils.ErrorLoggerInstance.logEvent(
                                "Exception",
                                mapOf(
                                    "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.onUnauthorized()
                        }
                    }
                } else {
                    // Outside the grace period every 401 goes to onUnauthorized.
                    AuthManager.onUnauthorized()
                }
            }
            val tid = e.response()?.headers()?.get("x-tid")
            // Reads at most 8 KiB of the error body for the log
            val errorBody = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // The byte count is the body's content length capped at 8192, or 8192 when the
                // length is negative (unknown). A 5000-byte body reads up to 5000, and a
                // 12000-byte body reads up to 8192.
                source.read(buffer, minOf(8192L, if (contentLength < 0L) 8192L else contentLength))
                buffer.readUtf8()
            }
            Pair(tid, errorBody)
        } else {
            Pair(null, null)
        }
        // The model is derived from the throwable alone, so the 401 branch above changes session
        // state but not the returned model.
        val apiException = ApiException.from(e)
        val model: BaseModel<PreCheckoutModel> = apiException.toResponse()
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
        model
    }
}
