/*
 * Requests the bill list for one order in one shop and always returns a BaseModel rather than
 * throwing. Any Throwable from the try block, including the one raised on purpose when offline, is
 * caught and converted through ApiException. Failures are logged under "apiError" with a phase: 0
 * when offline, 2 for a reply with a nonzero code, and 1 for a caught exception. A 401 is checked
 * against AuthManager before onUnauthorized runs.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.OrderBillModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

suspend fun OrderRepository.getBillListByOrderId(
    stackTrace: String,
    orderId: String,
    shopId: String
): BaseModel<BaseListModel<OrderBillModel>> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )

            // Throwing sends the offline case into the catch block, so it also gets a phase 1 log
            // and a response built by ApiException.
            throw HttpException(
                http.ApiResponse.error(-1, null)
            )
        }

        orderApi
            .getBillListByOrderId(orderId, shopId)
            .also {
                // A nonzero code is only logged; the reply is still returned as received.
                if (it.code != 0) {
                    LogUtils.log(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to it.code,
                            "msg" to it.msg,
                            "reason" to it.reason,
                            "data" to it.data,
                            "xid" to (it.xid ?: Defaults.traceId()),
                            "stackTrace" to stackTrace
                        ),
                        upload = true
                    )
                }
            }
    } catch (e: Throwable) {
        // Both stay null unless the error is an HttpException, so other failures log a null
        // httpMsg and the fallback trace id.
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // During the grace period a 401 is only acted on when it was sent with the current token
                AuthManager.apply {
                    if (isInGracePeriod()) {
                        // While a PIN login runs, a 401 in the grace period is only logged,
                        // without upload, and onUnauthorized is skipped.
                        if (isPinLoginInProgress()) {
                            LogUtils.log(
                                "Exception",
                                mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                            )
                        } else {
                            // If the request had no Authorization header the value is null, which
                            // equals currentToken() only when that is null too.
                            e.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                                .let {
                                    if (it == currentToken()) {
                                        onUnauthorized()
                                    } else {
                                        LogUtils.log(
                                            "Exception",
                                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)
                                        )
                                    }
                                }
                        }
                    } else {
                        onUnauthorized()
                    }
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            // Read at most 8 KB of the error body
            httpMsg =
                e.response()?.errorBody()?.source()
                    ?.use { source ->
                        val buffer = Buffer()
                        // Asks for the body length capped at 8192, and treats an unknown
                        // (negative) length as 8192: a 3000-byte body asks for 3000, and a
                        // 20000-byte body asks for 8192. A single read may return fewer bytes, so
                        // the text can fall short of the limit.
                        source.read(
                            buffer,
                            minOf(
                                8 * 1024L,
                                (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it < 0L) 8 * 1024L else it }
                            )
                        )
                        buffer.readUtf8()
                    }
        }

        val apiException = ApiException.from(e)
        // The returned code and msg are logged beside the HTTP status, which is an empty string
        // for non-HTTP errors.
        val response = apiException.toResponse<BaseListModel<OrderBillModel>>().also {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: Defaults.traceId()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }

        response
    }
}
