/*
 * Sends a pre-authorisation operation with caller-supplied parameters through the bar tab API and
 * turns every non-cancellation failure into a BaseModel. Being offline is logged as phase 0, then
 * raised as an HttpException so it shares the catch path used for server errors. In that path, a
 * 401 may clear the stored token, the x-tid header and part of the error body are read, and the
 * result of ApiException.toResponse is logged as phase 1 and returned. A reply whose code is not 0
 * gets a phase 2 log.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.bar_tab.model.BarTabPreAuthOperateResp
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import okio.Buffer
import retrofit2.HttpException
import retrofit2.Response

suspend fun barTabPreAuthOperateCall(
    stackTrace: String, repo: BarTabRepository, params: Map<String, Any>,
): BaseModel<BarTabPreAuthOperateResp?> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.e("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
            // Throwing here instead of returning directly means the offline case gets the same
            // ApiException conversion and phase 1 log as a failed request.
            throw HttpException(http.ApiResponse.error(-1, null))
        }
        repo.barTabApi.preAuthOperate(params)
    } catch (ex: Throwable) {
        // Cancellation must not be turned into an error result, or a cancelled coroutine would
        // keep running with a fake failure.
        if (ex is kotlin.coroutines.cancellation.CancellationException) throw ex
        // A 401 only clears the token when the failed request carried the current one; returns the x-tid header and up to 8 KB of the error body.
        val httpMsg = (ex as? HttpException)?.let { e -> if (e.code() == 401) AuthManager.instance.let { if (it.isLoggedIn()) { if (it.isPinLoginInProgress()) { LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)) } else { val up = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer "); if (up != it.token()) LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)) else it.clearToken() } } else it.clearToken() }; e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.let { b -> b.source().use { s -> val bf = Buffer(); val len = e.response()?.errorBody()?.contentLength() ?: 0L; s.read(bf, if (len < 0L) 8192L else minOf(8192L, len)); bf.readUtf8() } } }
        val err = ApiException.from(ex)
        // The error BaseModel is typed for BarTabPreAuthOperateResp, so callers handle failure and
        // success through one return type.
        val errorResult = err.toResponse<BarTabPreAuthOperateResp?>()
        LogUtils.e("apiError", mapOf("phase" to 1, "exception" to ex.javaClass.simpleName, "e.code" to ((ex as? retrofit2.HttpException)?.code() ?: ""), "code" to errorResult.code, "msg" to errorResult.msg, "httpMsg" to (httpMsg?.second), "type" to err.type.name, "cause" to (ex.cause?.let { it.javaClass.simpleName } ?: "null"), "xid" to (httpMsg?.first ?: DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
        return errorResult
    }
    if (result.code != 0) {
        // The server's xid is logged when the body carries one; otherwise a new one is generated.
        LogUtils.e("apiError", mapOf("phase" to 2, "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data, "xid" to (result.xid ?: DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
    }
    return result
}
