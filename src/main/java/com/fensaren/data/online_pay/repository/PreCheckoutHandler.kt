/*
 * Sends the caller's pre-checkout parameter map unchanged to preCheckout and returns either the
 * server's BaseModel or an error model built from whatever was thrown. Any Throwable raised in the
 * try block ends up in the catch block, including the offline case. There, a 401 may log the user
 * out, the x-tid header and a capped slice of the error body are gathered, and ApiException turns
 * the throwable into the returned model. Logs use phase 0 when offline, 2 for a non-zero code and
 * 1 for a caught throwable, each carrying stackTrace.
 */
package com.fensaren.data.online_pay.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import retrofit2.Response
import app.log.Defaults
import http.ApiResponse
import app.log.LogUtils
import java.net.HttpURLConnection
import retrofit2.HttpException

/**
 * Runs the pre-checkout request, logging API errors and turning any failure into an error model.
 */
suspend fun handlePreCheckout(
    repository: OnlinePayRepository, stackTrace: String, map: Map<String, String?>
): BaseModel<PreCheckoutModel?> {
    try {
        if(!NetworkUtils.isConnected()){
            LogUtils.log("apiError", mapOf("phase" to 0,"msg" to "Network disconnect", "stackTrace" to stackTrace), isSend = true)
            // The offline case is thrown so that it reaches the same catch handling and phase 1
            // log as a real HTTP failure.
            throw   HttpException(ApiResponse.error(-1, null))
        }
        val response =
          OnlinePayRepository.getOnlinePayApi(repository).preCheckout(map)
        // A non-zero code is logged but not treated as a failure. The response below still returns
        // it as received.
        if (response.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace, 
                ),
                isSend = true
            )
        }

        return response
    } catch (e: Throwable) {

        var xid: String? = null
        var httpMsg: String? = null

        if(e is HttpException){
            // The 401 handling logs the user out outside the grace period. Inside it, logout
            // happens only when no PIN login is running and the failed request's token equals the
            // current one. Otherwise the 401 is just logged.
            if(e.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                if(AuthManager.isInGracePeriod()){
                    //PIN登入
                    if(AuthManager.isPinLoginInProgress()){
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            )
                        )
                    } else{
                        // Token the failed request was sent with, compared with the current one
                        val loginFlow = e.response()?.raw()?.request?.let{ request ->
                            val authHeader = request.header("Authorization") ?: return@let null
                            authHeader.removePrefix("Bearer ")
                        }

                        // With header "Bearer abc", a current token of "abc" logs out and "xyz"
                        // ignores the 401. A request without the header yields null and is ignored
                        // unless the current token is null too.
                        if(loginFlow != AuthManager.currentToken()){
                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else{
                            AuthManager.logout()
                        }

                    }
                } else{
                    AuthManager.logout()
                }
            }
            // This is gathered for any HTTP status. It falls back to Defaults.DefaultXid in the
            // log when the header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg =
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val maxBytes = 8 * 1024L
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // This caps the body read at 8192 bytes: an unknown length (negative) uses the
                    // cap, 500 reads 500, and 10000 reads 8192. The text may still be shorter,
                    // since read can return fewer bytes.
                    val bytesToRead = if (contentLength < 0) maxBytes else minOf(maxBytes, contentLength)
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
        }

        // The returned model's code and msg come from this conversion. The HTTP status appears
        // only in the log, as an empty string when the throwable is not an HttpException.
        val errorInfo = ApiException.from(e);
        val response = errorInfo.toResponse<PreCheckoutModel?>()
        
        LogUtils.log(
            "apiError",
            mapOf("phase" to 1,
                  "exception" to (e.javaClass.simpleName),
                    "e.code" to (if((e is HttpException)){
                        e.code() 
                    }else{
                      ""  
                    }),
                  "code" to response.code,
                  "msg" to response.msg,
                  "httpMsg" to httpMsg,
                  "type" to errorInfo.type.name,
                  "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            isSend = true
        )
        
        return response
    }
}
