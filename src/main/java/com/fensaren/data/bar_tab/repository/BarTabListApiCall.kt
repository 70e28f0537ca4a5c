/*
 * Calls the bar-tab list endpoint and returns its BaseModel, handing failures to handleApiError so
 * they come back as an error model instead of a thrown exception. A disconnected network is logged
 * as phase 0 and then thrown as an HttpException, so it takes the same catch path as a real HTTP
 * or I/O failure.
 */
package com.fensaren.data.bar_tab.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.bar_tab.model.BarTabListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.Response
import retrofit2.HttpException

suspend fun barTabListApiCall(
    stackTrace: String,
    params: Map<String, Any?>,
    repository: BarTabRepository
): BaseModel<BarTabListModel> {
    val rsp = try {
        // 检查网络状态
        if (!NetworkUtils.isConnected()) {
            LogUtils.ErrorLoggerInstance.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            throw HttpException(http.ApiResponse.error(-1, null))
        }

        repository.barTabApi.getBarTabList(params)
    } catch (e: Throwable) {
        // Rethrowing cancellation lets the coroutine stop normally instead of reporting it as an
        // API error.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    // A response that arrived but has a non-zero code is logged as phase 2, yet still returned
    // unchanged to the caller.
    if (rsp.code != 0) {
        LogUtils.ErrorLoggerInstance.log(
            "apiError", mapOf(
                "phase" to 2,
                "code" to rsp.code,
                "msg" to rsp.msg,
                "reason" to rsp.reason,
                "data" to rsp.data,
                "xid" to (rsp.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
    }
    return rsp
}
