/*
 * Calls cancelEmptyOrder on the bar tab API and always hands the caller a BaseModel rather than
 * letting request failures escape. A missing connection is logged as phase 0 and thrown as an
 * HttpException, so it takes the same catch path as a real request failure. Other failures become
 * an error BaseModel and are logged as phase 1. A response with a non-zero code is logged as phase
 * 2 and still returned unchanged.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

// ── cancelEmptyOrder ──

suspend fun barTabCancelEmptyOrderCall(
    stackTrace: String, repo: BarTabRepository, barTabId: String, shopId: String,
): BaseModel<Any?> {
    val result = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.e("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), upload = true)
            // The synthetic HttpException carries no real response, so the header and error-body
            // lookups below find nothing and a generated xid is logged.
            throw HttpException(ApiResponse.error(-1, null))
        }
        repo.barTabApi.cancelEmptyOrder(barTabId, shopId)
    } catch (ex: Throwable) {
        // Coroutine cancellation is rethrown so the caller's coroutine stops instead of receiving
        // an error result.
        if (ex is kotlin.coroutines.cancellation.CancellationException) throw ex
        // A 401 only clears the token when the failed request carried the current one; returns the x-tid header and up to 8 KB of the error body.
        val httpMsg = (ex as? HttpException)?.let { e -> if (e.code() == 401) AuthManager.instance.let { if (it.isLoggedIn()) { if (it.isPinLoginInProgress()) { LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace)) } else { val up = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer "); if (up != it.token()) LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace)) else it.clearToken() } } else it.clearToken() }; e.response()?.headers()?.get("x-tid") to e.response()?.errorBody()?.let { b -> b.source().use { s -> val bf = Buffer(); val len = e.response()?.errorBody()?.contentLength() ?: 0L; s.read(bf, if (len < 0L) 8192L else minOf(8192L, len)); bf.readUtf8() } } }
        // The ApiException built here supplies both the returned BaseModel and the type name
        // written to the log.
        val err = ApiException.from(ex)
        val errorResult = err.toResponse<Any?>()
        // The xid is the response's x-tid header when present, otherwise a fresh DefaultXid, so
        // every phase 1 log has one.
        LogUtils.e("apiError", mapOf("phase" to 1, "exception" to ex.javaClass.simpleName, "e.code" to ((ex as? retrofit2.HttpException)?.code() ?: ""), "code" to errorResult.code, "msg" to errorResult.msg, "httpMsg" to (httpMsg?.second), "type" to err.type.name, "cause" to (ex.cause?.let { it.javaClass.simpleName } ?: "null"), "xid" to (httpMsg?.first ?: DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
        return errorResult
    }
    // Code 0 counts as success; any other code is only logged here, and the caller still gets the
    // same result.
    if (result.code != 0) {
        LogUtils.e("apiError", mapOf("phase" to 2, "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data, "xid" to (result.xid ?: DefaultXid.generate()), "stackTrace" to stackTrace), upload = true)
    }
    return result
}
