/*
 * Fetches all tables, unpaged, passing the caller's query map straight to the API. It uses the
 * same flow as getTableGroupStatusListWithErrorHandling: offline check, API call, thrown errors
 * converted by handleApiError, and phase 2 logging of nonzero business codes. The response is
 * returned whatever its code, so callers must check code themselves.
 */
package com.fensaren.data.table.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableListModel
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse
import retrofit2.HttpException

/** 查询所有桌子 */
suspend fun getTableListNoPagingWithErrorHandling(
    stackTrace: String,
    repository: TableRepository,
    params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<TableListModel> {
    val response = try {
        // 先检查网络
        val isConnected = NetworkUtils.isConnected()
        if (!isConnected) {
            LogUtils.ErrorLoggerInstance.log(
                tag = "apiError",
                msgMap = mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace,
                ),
                endLog = true
            )
            // Thrown inside the try on purpose, so being offline reaches handleApiError like any
            // other request failure.
            throw HttpException(ApiResponse.error(-1, null))
        }

        // 然后调用 API
        repository.api.getTableList(params)
    } catch (e: Throwable) {
        // Must run before handleApiError, or a cancelled coroutine would resume with an error
        // model instead of stopping.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        return handleApiError(e, stackTrace)
    }

    // 业务码非 0 时记录错误日志
    if (response.code != 0) {
        // Only a nonzero code is logged. Code 0 returns silently, and a missing xid is replaced by
        // a generated one.
        LogUtils.ErrorLoggerInstance.log(
            tag = "apiError",
            msgMap = mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to (response.xid ?: Defaults.DefaultXid.generate()),
                "stackTrace" to stackTrace
            ),
            endLog = true
        )
    }
    return response
}
