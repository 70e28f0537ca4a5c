/*
 * Fetches table codes for a params map and returns a BaseModel, so callers get an error response
 * instead of an exception for any failure except coroutine cancellation. When the network is down,
 * it logs phase 0 and throws an HttpException, so that case is handled by the same catch block as
 * a server error. A reply with a nonzero code is logged as phase 2 and still returned. Thrown
 * errors first pass the 401 check, which may log out through AuthManager, then become an error
 * response via ApiException, logged as phase 1 with the error body and x-tid header.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

/**
 * stackTrace is supplied by the caller and attached to each log entry made here, so uploaded
 * errors point back to the call site.
 */
internal suspend fun queryTableCode(
    repository: TableRepository,
    params: Map<String, Any>,
    stackTrace: String
): BaseModel<TableCodeModel> {
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                upload = true
            )
            // Thrown rather than returned so the catch below builds and logs the error response
            // like any other failure.
            throw HttpException(ApiResponse.error(-1, null))
        }
        val response = repository.api.queryTableCode(params)
        // Only code 0 counts as success; any other code is logged here but the response is still
        // handed back unchanged.
        if (response.code != 0) {
            LogUtils.log(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to (response.xid ?: Defaults.DefaultXid.get()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
        response
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine actually stops instead of finishing with an
        // error response.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        if (e is HttpException) {
            val code = e.code()
            if (code == 401) {
                // While logged in, a 401 during a PIN login or for a stale token is ignored.
                if (AuthManager.isLogin()) {
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.log("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                    } else {
                        val currentToken = AuthManager.getToken()
                        val requestToken = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        // A request that carried a token other than the current one was sent
                        // before the token changed, so its 401 is ignored; if both are null they
                        // match and logout runs.
                        if (requestToken != currentToken) {
                            LogUtils.log("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            AuthManager.logout()
                        }
                    }
                } else {
                    // With no login session, every 401 ends in logout.
                    AuthManager.logout()
                }
            }
        }
        val httpException = e as? HttpException
        val xTid = httpException?.response()?.headers()?.get("x-tid")
        // use closes the body source after reading; a content length of 0 reads nothing and yields
        // an empty string.
        val httpMsg = httpException?.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            // An unknown length (-1) still reads at most 8192 bytes.
            val bytesToRead = (httpException.response()?.errorBody()?.contentLength() ?: 0L)
                .let { if (it < 0L) 8192L else it.coerceAtMost(8192L) }
            source.read(buffer, bytesToRead)
            buffer.readUtf8()
        }
        // The network-down case arrives here as the HttpException thrown above, so it goes through
        // the same conversion.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse<TableCodeModel>()
        LogUtils.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: Defaults.DefaultXid.get()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        errorResponse
    }
}
