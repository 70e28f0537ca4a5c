/*
 * Calls the delivery-address endpoint and turns every outcome into a BaseModel, so no exception
 * reaches the caller. With no network connection it logs phase 0, then throws an HttpException so
 * the catch block handles it like any HTTP failure. A reply whose code is not 0 is logged as phase
 * 2 but still returned unchanged. In the catch block a 401 may clear the login held by
 * AuthManager. The x-tid header and up to 8192 bytes of the error body are then read for the phase
 * 1 log, and ApiException.from builds the returned response. The stackTrace argument goes into
 * every uploaded log so the caller can be traced.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

suspend fun CRMRepository.addDeliveryAddressWithErrorHandler(stackTrace: String, request: AddCustomerDeliveryAddress): BaseModel<Any> {
    return try {
        if(!NetworkUtils.isConnected()){
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true)
            // Throwing inside the try means a disconnect is logged twice: once here as phase 0,
            // and again as phase 1 when the catch block converts it.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val result = api.addDeliveryAddress(request)
        // A non-zero code is a business error, not a transport one, so it is only logged and the
        // result still goes back to the caller.
        if (result.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to (result.xid ?: Defaults.DefaultXid.newXid()),
                    "stackTrace" to stackTrace
                ),
                upload = true)
        }
        result
    } catch (e: Throwable) {
        // A 401 clears the login only when no PIN login is running and the failed request carried
        // the token AuthManager currently holds. When no one is logged in, clearLogin runs with no
        // further checks.
        if(e is HttpException && e.code() == 401){
            val authManager = AuthManager
            if(authManager.isLoggedIn()){
                if(authManager.isPinLogging()){
                    //PIN登录进行中存在旧登录信息的请求导致401,但PIN登录进行中，可以忽略不清除登录信息
                    LogUtils.log(
                        "Exception",
                        mapOf(
                            "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                }else{
                    val authToken = e?.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (authToken != authManager.getToken()) {
                        //旧请求导致401，可忽略不清除登录信息
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        //当前Token已被服务器拒绝，必须强制登出
                        authManager.clearLogin()
                    }
                }
            }else{
                authManager.clearLogin()
            }
        }
        // 尝试从 HttpException 提取 x-tid header 和 errorBody
        val xTid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val httpErrorMsg = (e as? HttpException)?.response()?.errorBody()?.source()?.use{
            val buffer = Buffer()
            // If contentLength is 2000, the limit is 2000. If it is 20000 or unknown (-1), the
            // limit is 8192, which caps what is copied into the log.
            val length = (e as? HttpException)?.response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when the length is unknown
            val limit = if (length < 0) 8192L else minOf(8192L, length)
            it.read(buffer, limit)
            buffer.readUtf8()
        }
        
        val err = ApiException.from(e)
        val response: BaseModel<Any> = err.toResponse()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""), // 原始http错误码
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpErrorMsg,
                "type" to err.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: Defaults.DefaultXid.newXid()),
                "stackTrace" to stackTrace
            ),
            upload = true)
        response
    }
}
