/*
 * Wraps two change-schedule API calls so that a failure comes back as a BaseModel instead of an
 * exception, logging an "apiError" event tagged with a phase at each stage. Each function checks
 * connectivity first; when offline it logs phase 0 and throws an HttpException, which its own
 * catch then handles. A result with a non-zero code is logged as phase 2 and still returned as it
 * is. In the catch, a 401 may call AuthManager.onUnauthorized depending on the grace period, PIN
 * login and token checks, and the x-tid header plus a bounded slice of the error body go into the
 * phase 1 log.
 */
package com.fensaren.data.change_schedule.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

// ---- getAttendanceStatus 错误捕获 ----
suspend fun getAttendanceStatusWithErrorHandling(
    stackTrace: String,
    repository: ChangeScheduleRepository,
    shopId: String,
    supplierId: String,
    userId: String,
): BaseModel<AttendanceStatusModel> {
    // Rethrows only CancellationException: every other Throwable, including the one thrown just
    // below, ends in the catch and is returned as a BaseModel built by ApiException.
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                includeGlobal = true,
            )
            // This throw lands in the catch below, so an offline call logs phase 0 and then phase
            // 1, and returns the response built from ApiException.
            throw HttpException(ApiResponse.error(-1, null))
        } else {
            val result = repository.changeScheduleApi.getAttendanceStatus(
                mapOf(
                    "shop_id" to shopId,
                    "supplier_id" to supplierId,
                    "user_id" to userId,
                )
            )
            // Only code 0 counts as success. A non-zero code is logged here, but the result is
            // returned unchanged, so callers must check code themselves.
            if (result.code != 0) {
                LogUtils.logEvent(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace,
                    ),
                    includeGlobal = true,
                )
            }
            result
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so coroutine cancellation keeps propagating instead of being
        // turned into an error response.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            // 401 rules in order: outside the grace period, always report unauthorized. Within it,
            // ignore the 401 while a PIN login is in progress or when the request carried a
            // different token, so only a 401 for the current token reaches onUnauthorized.
            if (e.code() == 401) {
                when {
                    !AuthManager.isInGracePeriod() -> AuthManager.onUnauthorized()
                    AuthManager.isPinLoginInProgress() -> {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ),
                        )
                    }

                    // Example: a request sent with "Bearer abc" while currentToken() is "xyz"
                    // compares "abc" with "xyz", so it is ignored as stale. With no Authorization
                    // header the left side is null, so it is ignored unless currentToken() is also
                    // null.
                    e.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ") != AuthManager.currentToken() -> {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ),
                        )
                    }

                    else -> AuthManager.onUnauthorized()
                }
            }

            // The pair's first value, the x-tid header, becomes the logged xid. The second is the
            // error body text, read once and closed by use.
            e.response()?.headers()?.get("x-tid") to
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = okio.Buffer()
                        // 长度未知（-1）时最多读取 8192 字节
                        source.read(
                            buffer,
                            minOf(8192L, e.response()?.errorBody()?.contentLength()?.let { if (it < 0) 8192L else it } ?: 0L)
                        )
                        buffer.readUtf8()
                    }
        } else null to null

        // Both the returned BaseModel and the logged code, msg and type come from this one
        // ApiException, so the log matches what the caller receives.
        val apiException = ApiException.from(e)
        val apiResponse = apiException.toResponse<AttendanceStatusModel>()

        // "e.code" is an empty string for non-HTTP failures. xid falls back to a generated id when
        // the response had no x-tid header, so every phase 1 event carries one.
        LogUtils.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to apiResponse.code,
                "msg" to apiResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            includeGlobal = true,
        )
        apiResponse
    }
}

// ---- getOnGoingShift 错误捕获 ----
suspend fun getOnGoingShiftWithErrorHandling(
    stackTrace: String,
    repository: ChangeScheduleRepository,
    shopId: String,
): BaseModel<OngoingShiftModel> {
    // Same flow as getAttendanceStatusWithErrorHandling: phase 0 when g() is false, phase 2 for a
    // non-zero code, and phase 1 for any Throwable other than a rethrown CancellationException.
    return try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                includeGlobal = true,
            )
            throw HttpException(ApiResponse.error(-1, null))
        } else {
            // The endpoint takes only shopId, while getAttendanceStatus takes a map of shop,
            // supplier and user ids.
            val result = repository.changeScheduleApi.getOnGoingShift(shopId)
            // As in the first function, a non-zero code is logged but not converted, so the caller
            // decides how to treat it.
            if (result.code != 0) {
                LogUtils.logEvent(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to (result.xid ?: Defaults.DefaultXid.generate()),
                        "stackTrace" to stackTrace,
                    ),
                    includeGlobal = true,
                )
            }
            result
        }
    } catch (e: Throwable) {
        // The remaining catch logic copies the first function step for step. Any change to the 401
        // rules or the body limit has to be made in both places to keep them consistent.
        if (e is CancellationException) throw e
        val (xid, httpMsg) = if (e is HttpException) {
            if (e.code() == 401) {
                when {
                    !AuthManager.isInGracePeriod() -> AuthManager.onUnauthorized()
                    AuthManager.isPinLoginInProgress() -> {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ),
                        )
                    }

                    e.response()?.raw()?.request
                        ?.header("Authorization")?.removePrefix("Bearer ") != AuthManager.currentToken() -> {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "宽限期内收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace,
                            ),
                        )
                    }

                    else -> AuthManager.onUnauthorized()
                }
            }

            // The same 8192-byte cap applies here, and a missing error body leaves httpMsg null in
            // the log.
            e.response()?.headers()?.get("x-tid") to
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = okio.Buffer()
                        // 长度未知（-1）时最多读取 8192 字节
                        source.read(
                            buffer,
                            minOf(8192L, e.response()?.errorBody()?.contentLength()?.let { if (it < 0) 8192L else it } ?: 0L)
                        )
                        buffer.readUtf8()
                    }
        } else null to null

        val apiException = ApiException.from(e)
        // The type argument gives toResponse the OngoingShiftModel payload type, matching this
        // function's return type.
        val apiResponse = apiException.toResponse<OngoingShiftModel>()

        LogUtils.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to apiResponse.code,
                "msg" to apiResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace,
            ),
            includeGlobal = true,
        )
        // Every failure other than cancellation returns here, so this function never throws to its
        // caller except for CancellationException.
        apiResponse
    }
}
