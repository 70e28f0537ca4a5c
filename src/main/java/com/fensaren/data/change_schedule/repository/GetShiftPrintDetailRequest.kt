/*
 * Fetches the print detail of one shift through changeScheduleApi and returns a BaseModel; thrown
 * errors are turned into a model rather than rethrown. An offline device is turned into a thrown
 * HttpException so that it takes the same catch path as server failures. That path may call
 * AuthManager.onUnauthorized on a 401, reads the error body and x-tid header for a phase 1 log,
 * and builds the model through ApiException. A reply that arrives but carries a non-zero code is
 * logged as phase 2.
 */
package com.fensaren.data.change_schedule.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import monitor.EventLogger
import monitor.XidProvider
import okio.Buffer
import retrofit2.HttpException

suspend fun ChangeScheduleRepository.getShiftPrintDetailRequest(
    stackTrace: String,
    shiftId: String,
): BaseModel<PrintShiftDetailModel> {
    return try {
        // This check runs before the request, so an offline device gets a phase 0 log and no API
        // call.
        if (!NetworkUtils.isConnected()) {
            EventLogger.report(
                "apiError",
                mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace),
                immediate = true
            )
            // The catch below in this same function handles this, so the offline case is also
            // logged as phase 1 and mapped by ApiException.
            throw HttpException(ApiResponse.error(-1, null))
        }
        changeScheduleApi.getShiftPrintDetail(shiftId)
    } catch (e: Throwable) {
        if (e is HttpException && e.code() == 401) {
            // 401：PIN登录中或宽限期内的旧请求忽略，否则按未授权处理
            if (AuthManager.isInGracePeriod()) {
                if (AuthManager.isPinLoginInProgress()) {
                    EventLogger.report(
                        "Exception",
                        mapOf(
                            "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    // This is the token the failed request carried, with its "Bearer " prefix
                    // removed; it is null when the response or header is absent.
                    val reqToken =
                        e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                    val currToken = AuthManager.currentToken()
                    // A token other than the current one means the 401 answers a request sent with
                    // an older token, so it is only logged.
                    if (reqToken != currToken) {
                        EventLogger.report(
                            "Exception",
                            mapOf(
                                "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        AuthManager.onUnauthorized()
                    }
                }
            } else {
                AuthManager.onUnauthorized()
            }
        }

        val xidForLog = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        // 读取httpMsg
        var httpMsg: String? = null
        if (e is HttpException) {
            e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // This reads at most 8192 bytes in one read. A length of 300 reads 300, 50000
                // reads 8192, and an unknown length of -1 fails takeIf and reads 8192. The use
                // block closes the source afterwards.
                source.read(buffer, minOf(8192L, e.response()?.errorBody()?.contentLength()?.takeIf { it >= 0L } ?: 8192L))
                httpMsg = buffer.readUtf8()
            }
        }

        val apiEx = ApiException.fromThrowable(e)
        val model = apiEx.toResponse<PrintShiftDetailModel>()

        EventLogger.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xidForLog ?: XidProvider.defaultXid()),
                "stackTrace" to stackTrace
            ),
            immediate = true
        )
        // This return leaves the whole function, so the also block below never sees models built
        // from errors.
        return model
    }.also { model ->
        if (model.code != 0) {
            EventLogger.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: XidProvider.defaultXid()),
                    "stackTrace" to stackTrace
                ),
                immediate = true
            )
        }
    }

}
