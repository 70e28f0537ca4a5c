/*
 * Submits a split-bill request with caller-supplied params to the checkout API. It returns the
 * server's BaseModel, whose data may be null, or an error model built by ApiException when
 * anything is thrown. Offline detection logs phase 0 and throws inside the try, so the catch also
 * logs phase 1 and converts that error. The catch decides whether a 401 clears the AuthManager
 * session, gathers the x-tid header and a bounded error body for logging, and returns early.
 * Responses with a non-zero code are logged as phase 2 but returned unchanged.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.checkout.model.BillSplitResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import app.log.Defaults
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException

internal suspend fun CheckoutRepository.saveSplitBillApi(
    stackTrace: String,
    params: Map<String, Any?>
): BaseModel<BillSplitResultModel?> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logError(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                uploadServer = true
            )
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }

        // params is forwarded as is; this function adds no keys and does no validation.
        getCheckoutApi().saveSplitBill(params)
    } catch (e: Throwable) {
        val isHttpException = e is HttpException
        // A 401 clears the session when it arrives outside the login flow, or when its bearer
        // token matches the current token. During PIN login every 401 is only logged, without
        // uploadServer.
        if (e is HttpException && e.code() == 401) {
            val am = AuthManager
            // 只有登录主流程活跃时才判断是否为旧请求的401
            if (am.isLoginFlowActive()) {
                if (am.isPinLoginInProgress()) {
                    // PIN登录进行中 → 旧请求的401，忽略（不上传日志）
                    LogUtils.logError(
                        "Exception",
                        mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace)
                    )
                } else {
                    // 检查请求Token vs 当前Token：不同说明是旧请求
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = am.currentToken()
                    if (requestToken != currentToken) {
                        LogUtils.logError(
                            "Exception",
                            mapOf("msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace)
                        )
                    } else {
                        // Token一致 → 真正的401
                        am.clearSession()
                    }
                }
            } else {
                // 不在登录流程中 → 正常清session
                am.clearSession()
            }
        }
        val xid = if (e is HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else {
            null
        }
        val errorMessage = if (e is HttpException) {
            val errorResponse = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // 长度未知（-1）时最多读取8192字节
                val bytesToRead = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
            errorResponse
        } else {
            null
        }

        val apiEx = ApiException.from(e)
        val resp = apiEx.toResponse<BillSplitResultModel?>()

        LogUtils.logError(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to errorMessage,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: Defaults.xid()),
                "stackTrace" to stackTrace
            ),
            uploadServer = true
        )

        // This early return keeps thrown errors out of the phase 2 log.
        return resp
    }

    if (result.code != 0) {
        LogUtils.logError(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: Defaults.xid()),
                "stackTrace" to stackTrace
            ),
            uploadServer = true
        )
    }

    return result
}
