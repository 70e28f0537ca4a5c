/*
 * Loads the V4 order detail and returns a BaseModel<OrderDetailV4> for success, business error and
 * failure alike. invoke checks the network, calls getOrderDetailByOrderIdV4, and routes thrown
 * errors to handleError, but lets coroutine cancellation propagate. handleError applies the 401
 * rules against AuthManager's login state and current token, captures the x-tid header and the
 * start of the error body, and converts the exception through ApiException. Logs are tagged with
 * phase 0 when offline, 1 when an exception is thrown and 2 for a nonzero response code, and each
 * carries the constructor's stackTrace.
 */
package com.fensaren.data.order.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.order.model.detail_v4.OrderDetailV4
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class OrderDetailV4ErrorHandler(
    private val stackTrace: String,
    private val repository: OrderRepository,
    private val orderId: String,
    private val shopId: String
) {
    suspend operator fun invoke(): BaseModel<OrderDetailV4> {
        val result = try {
            // When offline, the HttpException thrown after the phase 0 log lands in the catch
            // below and is converted like any other failure.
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
            repository.orderApi.getOrderDetailByOrderIdV4(orderId, shopId)
        } catch (e: Throwable) {
            // Rethrowing cancellation keeps a cancelled coroutine from being reported as an API
            // error and turned into an error model.
            if (e is CancellationException) throw e
            return handleError(e)
        }
        // A delivered response with a nonzero code is returned unchanged after logging, and xid
        // falls back to the default when the response has none.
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

    private suspend fun handleError(e: Throwable): BaseModel<OrderDetailV4> {
        // These remain null unless the failure is an HttpException.
        var xTid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            // A logged-in user's 401 reaches handleUnauthorized only outside PIN login and when
            // the token sent in the Authorization header, minus "Bearer ", equals the current one;
            // a missing header gives null, which is ignored unless the current token is also null.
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
                    // When not logged in, every 401 triggers handleUnauthorized.
                    AuthManager.handleUnauthorized()
                }
            }
            xTid = e.response()?.headers()?.get("x-tid")
            // The read is capped at 8 KiB: an unknown length of -1 requests 8192 bytes, a 500-byte
            // body 500, and a 0-length or null body reads nothing and yields an empty string.
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val length = e.response()?.errorBody()?.contentLength() ?: 0L
                source.read(buffer, if (length < 0) 8 * 1024L else minOf(8 * 1024L, length))
                buffer.readUtf8()
            }
        }
        // The returned model is built by ApiException, whose type name is also logged.
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse<OrderDetailV4>()
        // The log keeps the raw HTTP status in e.code, separate from the converted code.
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
