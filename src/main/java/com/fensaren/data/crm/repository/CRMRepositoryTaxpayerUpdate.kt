/*
 * Sends an UpdateTaxpayerInfoModel through the repository's api and returns a BaseModel<Any?> even
 * when the call throws. Each throwable, the no-network one included, is passed to
 * handleTaxpayerUpdateError, which applies the 401 logout rules, reads part of the error body for
 * logging and builds the returned response from ApiException. Phase 0, 1 and 2 in the logs mark no
 * network, a thrown error and a non-zero body code.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import retrofit2.HttpException

/**
 * taxpayerUpdate API call.
 * Checks the network, calls the API and logs failed responses.
 */
internal suspend fun CRMRepository.taxpayerUpdateApiCall(
    stackTrace: String,
    model: UpdateTaxpayerInfoModel
): BaseModel<Any?> {
    val result = try {
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            LogUtils.e(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                report = true
            )
            // Raised within the try so the catch below turns it into a response like any other
            // failure.
            throw retrofit2.HttpException(http.ApiResponse.error<Any>(-1, null))
        }
        api.taxpayerUpdate(model)
    } catch (it: Throwable) {
        return handleTaxpayerUpdateError(it, stackTrace)
    }
    // Code 0 is treated as success; any other code is logged with the server's xid, or DefaultXid
    // when the body has none, and the result is returned as is.
    if (result.code != 0) {
        LogUtils.e(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            report = true
        )
    }
    return result
}

/**
 * Handle taxpayerUpdate API error.
 * Logs the error and converts it to a response.
 */
private fun handleTaxpayerUpdateError(
    it: Throwable,
    stackTrace: String
): BaseModel<Any?> {
    val isHttpException = it is HttpException
    
    // Logout happens only if no one is logged in, or if no PIN login is under way and the
    // request's bearer token equals AuthManager.getToken(); a 401 from a request with a stale
    // token leaves the session alone.
    if (it is HttpException && it.code() == 401) {
        if (AuthManager.isLoggedIn()) {
            // 登录不是空状态 - 可能是 PIN 码登录进行中，此时所有飞行中的 401 都应该被忽略
            if (AuthManager.isPinLoginInProgress) {
                LogUtils.e("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
            } else {
                // 如果和真实的登录 Token 不一致就不退出
                val reqToken = it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                if (reqToken == AuthManager.getToken()) {
                    AuthManager.logout()
                } else {
                    LogUtils.e("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace))
                }
            }
        } else {
            // 登录是空状态
            AuthManager.logout()
        }
    }
    
    // 获取HTTP错误响应体内容
    val xidHeader = if (isHttpException) (it as HttpException).response()?.headers()?.get("x-tid") else null
    val httpErrorMsg = if (isHttpException) {
        val errorBody = (it as HttpException).response()?.errorBody()
        errorBody?.source()?.use { source ->
            val buffer = okio.Buffer()
            val byteCount = it.response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when the length is unknown
            source.read(buffer, if (byteCount < 0L) 8192L else minOf(8192L, byteCount))
            buffer.readUtf8()
        }
    } else null

    val apiException = ApiException.fromThrowable(it)
    val response = apiException.toResponse<Any?>()
    
    LogUtils.e(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to it.javaClass.simpleName,
            "e.code" to if(isHttpException){(it as HttpException).code()}else{""},
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpErrorMsg,
            "type" to apiException.type.name,
            "cause" to (it.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xidHeader ?: DefaultXid.get()),
            "stackTrace" to stackTrace
        ),
        report = true
    )
    
    return response
}
