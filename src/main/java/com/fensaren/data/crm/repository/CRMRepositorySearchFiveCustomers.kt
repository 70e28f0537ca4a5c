/*
 * Sends the taxpayer-less searchFiveCustomers query through the repository's api and returns a
 * BaseModel even when the call throws. Every throwable, including the one raised for a missing
 * network, goes to handleSearchFiveCustomersError, which may log the user out on a 401 and turns
 * the error into a response. The logs use a phase number: 0 for no network, 1 for a thrown error,
 * 2 for a body whose code is not zero.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils

/**
 * searchFiveCustomers API call.
 * Checks the network, calls the API and logs failed responses.
 */
internal suspend fun CRMRepository.searchFiveCustomersApiCall(
    stackTrace: String,
    queryParams: Map<String, Any>
): BaseModel<BaseListModel<CustomerModel>> {
    val result = try {
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            LogUtils.e(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                report = true
            )
            // Thrown inside the try so the disconnect case reaches the same catch and handler as
            // real HTTP failures and returns as a response.
            throw retrofit2.HttpException(http.ApiResponse.error<Any>(-1, null))
        }
        api.searchFiveCustomers(queryParams)
    } catch (it: Throwable) {
        return handleSearchFiveCustomersError(it, stackTrace)
    }
    // A completed call with a non-zero body code is still returned unchanged; only the log marks
    // it, so callers must check code themselves.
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
 * Handle searchFiveCustomers API error.
 * Logs the error and converts it to a response.
 */
private fun handleSearchFiveCustomersError(
    it: Throwable,
    stackTrace: String
): BaseModel<BaseListModel<CustomerModel>> {
    val isHttpException = it is retrofit2.HttpException
    
    // A 401 logs out only when nobody is logged in, or when no PIN login is running and the
    // request carried the current token; a request sent with an older token before a re-login is
    // only logged.
    if (it is retrofit2.HttpException && it.code() == 401) {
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
    val xidHeader = if (isHttpException) (it as retrofit2.HttpException).response()?.headers()?.get("x-tid") else null
    val httpErrorMsg = if (isHttpException) {
        val errorBody = (it as retrofit2.HttpException).response()?.errorBody()
        errorBody?.source()?.use { source ->
            val buffer = okio.Buffer()
            val byteCount = it.response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when the length is unknown
            source.read(buffer, if (byteCount < 0L) 8192L else minOf(8192L, byteCount))
            buffer.readUtf8()
        }
    } else null

    // The caller's response is built from ApiException, not from the error body read above, which
    // only goes into the log.
    val apiException = ApiException.fromThrowable(it)
    val response = apiException.toResponse<BaseListModel<CustomerModel>>()
    
    LogUtils.e(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to it.javaClass.simpleName,
            "e.code" to if(isHttpException){(it as retrofit2.HttpException).code()}else{""},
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
