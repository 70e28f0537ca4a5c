/*
 * Requests a new gift card number for the given shopId and returns a
 * BaseModel<GiftCardNumberModel> in every case, converting failures into a response rather than
 * rethrowing. Without a connection it logs phase 0 and throws an HttpException, so the catch block
 * handles it like any HTTP error. A call that completes with a code other than 0 is logged as
 * phase 2 and returned unchanged. The catch block first decides whether a 401 should clear
 * AuthManager's login. It then gathers the x-tid header and a capped error-body string, builds the
 * response through ApiException.from and toResponse, and uploads a phase 1 log before returning
 * it.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.GiftCardNumberModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response
import http.ApiResponse

suspend fun CRMRepository.genGiftCardNewCardNumberWithErrorHandler(stackTrace: String, shopId: String): BaseModel<GiftCardNumberModel> {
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
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        val result = api.genGiftCardNewCardNumber(shopId)
        // Only the log depends on this check; success and business errors both return the same
        // result object.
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
                    // The token is taken from the Authorization header of the request that failed,
                    // with the "Bearer " prefix removed. A mismatch with getToken means the token
                    // has already been replaced, so the session is kept.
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
                // Here clearLogin runs without any token comparison, since there is no current
                // login to protect.
                authManager.clearLogin()
            }
        }
        // 尝试从 HttpException 提取 x-tid header 和 errorBody
        val xTid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        // The body source is closed by use once read. When there is no HttpException or no error
        // body, httpErrorMsg is null and is logged as such.
        val httpErrorMsg = (e as? HttpException)?.response()?.errorBody()?.source()?.use{
            val buffer = Buffer()
            val length = (e as? HttpException)?.response()?.errorBody()?.contentLength() ?: 0L
            // contentLength() is -1 when the length is unknown
            val limit = if (length < 0) 8192L else minOf(8192L, length)
            it.read(buffer, limit)
            buffer.readUtf8()
        }
        
        val err = ApiException.from(e)
        // toResponse is typed to GiftCardNumberModel, so the caller gets the same model type on
        // failure as on success. Its code and msg are also written to the log below.
        val response: BaseModel<GiftCardNumberModel> = err.toResponse()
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
