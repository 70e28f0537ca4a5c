/*
 * Fetches one sub-order's detail and always hands the caller a BaseModel<SubOrderModel>, even when
 * the call fails. invoke checks connectivity, then calls orderApi; any throwable goes to
 * handleError, which may run AuthManager's unauthorized handling on a 401 and converts the
 * exception through ApiException. Each failure is logged with report = true and a phase number: 0
 * for offline, 1 for a thrown exception, 2 for a delivered response with a nonzero code. The
 * stackTrace given at construction is copied into every log entry.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * One instance serves one request, and orderId and shopId go to the API unchanged.
 */
class NewSubOrderDetailErrorHandler(
    private val stackTrace: String,
    private val repository: OrderRepository,
    private val orderId: String,
    private val shopId: String
) {
    suspend operator fun invoke(): BaseModel<SubOrderModel> {
        val result = try {
            // The synthetic HttpException thrown when offline is caught by the catch below, so
            // after its phase 0 log the offline case is converted by handleError too.
            if (!NetworkUtils.isConnected()) {
                LogUtils.log(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace,
                    ),
                    report = true,
                )
                throw HttpException(ApiResponse.error(-1, null))
            }
            repository.orderApi.getSubOrderDetail(orderId, shopId)
        } catch (e: Throwable) {
            // Returning from the catch skips the code check below, so the caller gets the model
            // built by handleError.
            return handleError(e)
        }
        // A response that arrived with a nonzero code is only logged, not converted, so the caller
        // must still check code.
        if (result.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace,
                ),
                report = true,
            )
        }
        return result
    }

    private suspend fun handleError(e: Throwable): BaseModel<SubOrderModel> {
        // Both stay null for failures that are not HttpException, so the phase 1 log shows a null
        // httpMsg and the default xid.
        var xTid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            // While logged in, a 401 is ignored during PIN login or when the sent token differs
            // from the current one; for example, sent "abc" with current "xyz" is ignored.
            if (e.code() == 401) {
                if (AuthManager.isLoggedIn()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        // A 401 for a request sent with an outdated token is ignored
                        val sentToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = AuthManager.getAccessToken()
                        if (sentToken != currentToken) {
                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.handleUnauthorized()
                        }
                    }

                } else {
                    // With no login, the token comparison is skipped.
                    AuthManager.handleUnauthorized()
                }

            }
            xTid = e.response()?.headers()?.get("x-tid")
            // At most 8 KiB of the error body is read and the source is closed by use; unknown
            // length -1 reads up to 8192 bytes, 300 reads 300, and 20000 reads 8192.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                source.read(buffer, if (length < 0) 8 * 1024L else minOf(8 * 1024L, length))
                buffer.readUtf8()
            }
        }
        // ApiException decides code, msg and type for any throwable, so HTTP and non-HTTP failures
        // both yield a model.
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse<SubOrderModel>()
        // For failures that are not HttpException, e.code is logged as an empty string.
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            report = true,
        )
        return baseModel
    }
}
