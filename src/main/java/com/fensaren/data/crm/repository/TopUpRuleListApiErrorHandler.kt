/*
 * Fetches the top-up rule list and turns every failure into an error BaseModel rather than letting
 * an exception reach the caller. Before the request it checks connectivity. A single catch block
 * handles no network, HTTP errors and any other Throwable: it may end the session on a 401,
 * collects the x-tid header and at most 8192 bytes of the error body, then converts the exception
 * via ApiException. Failures are uploaded under "apiError" with phase 0 (offline), 1 (thrown
 * failure) or 2 (response code not 0).
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import retrofit2.Response
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import http.ApiResponse
import retrofit2.HttpException

internal suspend fun CRMRepository.topUpRuleListApiErrorHandler(
    params: Map<String, @JvmSuppressWildcards Any>,
    stackTrace: String
): BaseModel<BaseListModel<TopUpRuleModel>> {
    // Only a successful call gives res a value; every path through the catch returns directly.
    val res = try {
        // 判断网络是否断开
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
            // The disconnect is thrown as an HttpException so it shares the catch handling and
            // also produces a phase 1 log after the phase 0 entry.
            throw HttpException(ApiResponse.error(-1, null))
        }
        api.getTopUpRuleModelList(params)
    } catch (e: Throwable) {
        var xid: String? = null
        var responseError: String? = null
        (e as? HttpException)?.also {
            if (it.code() == 401) {
                if(AuthManager.isLoggedIn()){
                    // A 401 arriving while logged in is ignored during PIN login, or when the
                    // request's Bearer token differs from AuthManager.token. Only a 401 for the
                    // current token logs out.
                    if(AuthManager.isPinLoginInProgress()){
                        LogUtils.log(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    }else{
                        val lastRequestUserToken: String? =
                            it.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        //判断最后的请求currentUserToken 和 AuthManager.currentUserToken是否一致
                        val isSameToken: Boolean = lastRequestUserToken == AuthManager.token
                        if(!isSameToken){
                            LogUtils.log(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        }else{
                            AuthManager.logout()
                        }
                    }
                }else{
                    // Without a logged-in user, every 401 logs out.
                    AuthManager.logout()
                }
            }
            xid = it.response()?.headers()?.get("x-tid")
            responseError =
                it.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The read size is min(8192, length), and a negative (unknown) length counts
                    // as 8192. For example, a 5000-byte body gives 5000, and a 50000-byte body
                    // gives 8192.
                    val bodyLength = it.response()?.errorBody()?.contentLength()?.takeIf { len -> len >= 0 } ?: 8192L
                    // 只读取前8192字节
                    source.read(buffer, minOf(8192L, bodyLength))
                    return@use buffer.readUtf8()
                }
        }
        val ex = ApiException.from(e)
        val errorRes = ex.toResponse<BaseListModel<TopUpRuleModel>>()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to errorRes.code,
                "msg" to errorRes.msg,
                "httpMsg" to responseError,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        // This early return from the function means phase 2 logging never runs for thrown
        // failures.
        return errorRes
    }
    // A delivered response with a non-zero code is logged and then passed back as is.
    if (res.code != 0){
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
    }
    return res
}
