/*
 * Calls the repository's orderBillRefund API and returns its BaseModel, converting any Throwable
 * caught from the call into a BaseModel through ApiException rather than rethrowing it. The steps
 * follow the order-operation wrapper. First comes an offline check, then 401 handling through
 * AuthManager, then capture of the x-tid header and up to 8192 bytes of error body. Logs are
 * staged as phase 0, 1 and 2.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.BillRefundResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

internal suspend fun orderBillRefundWithApiErrorHandler(
    stackTrace: String,
    repository: OrderRepository,
    params: Map<String, Any>,
): BaseModel<BillRefundResultModel> {
    val model = try {
        // No request is sent when offline, and the thrown HttpException lands in the catch below
        // like any other failure.
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                doLog = true
            )
            throw HttpException(
                ApiResponse.error<Any>(
                    -1,
                    null
                )
            )
        }
        repository.orderApi.orderBillRefund(params)
    } catch (e: Throwable) {

        var xidHeader: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // A 401 answering a request sent with an outdated token is ignored
                if (AuthManager.isInGracePeriod()) {
                    // While a PIN login is running, a 401 is only logged, whatever token the
                    // request used.
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else { // 从请求header上取出token
                        // Strips the "Bearer " prefix so the value can be compared with
                        // AuthManager.currentToken().
                        val tokenInRequest = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        if (tokenInRequest != AuthManager.currentToken()) {
                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace,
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
            // Kept as the request id for the phase 1 log, and stays null when the response or
            // header is absent.
            xidHeader = e.response()?.headers()?.get("x-tid")
            val source = e.response()?.errorBody()?.source()
            if (source != null) {
                // use closes the error-body source after the read, even if reading throws.
                source.use {
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when the length is unknown
                    val maxLength = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    // Only one read is made, and it may return fewer bytes than requested, so
                    // httpMsg can hold just the start of the body.
                    source.read(buffer, maxLength)
                    val bufferString = buffer.readUtf8()
                    httpMsg = bufferString
                }
            }
        }
        // The mapped code and msg in the resulting model are what the caller receives in place of
        // the exception.
        val exception = ApiException.from(e)
        val model = exception.toResponse<BillRefundResultModel>()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.let { it.javaClass.simpleName } ?: "null"),
                "xid" to (xidHeader ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            doLog = true
        )
        // Exits from inside the catch, so the non-zero-code log below never runs for a caught
        // exception.
        return model
    }
    // Non-zero codes are logged but not altered, so callers must inspect model.code themselves.
    if (model.code != 0) {
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to (model.xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            doLog = true
        )
    }
    return model
}
