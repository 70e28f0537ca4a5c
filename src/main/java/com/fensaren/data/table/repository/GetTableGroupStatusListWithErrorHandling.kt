/*
 * Fetches every group's table status list for one shop, wrapping the API call with a connectivity
 * check, error conversion and error logging. Thrown failures go through handleApiError. A response
 * with a nonzero business code is logged and still returned.
 */
package com.fensaren.data.table.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.TableGroupStatusListModel
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse
import retrofit2.HttpException

/** 查询所有分组的桌子状态列表（分区桌子状态） */
suspend fun getTableGroupStatusListWithErrorHandling(
    stackTrace: String,
    repository: TableRepository,
    shopId: String
): BaseModel<TableGroupStatusListModel> {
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
            // Throwing inside the try sends the offline case into the catch below, so the caller
            // gets whatever handleApiError builds, just as for a failed request.
            throw HttpException(ApiResponse.error(-1, null))
        }

        // 然后调用 API
        repository.api.getTableGroupStatusList(shopId)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine actually stops instead of being turned into an
        // error model.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        return handleApiError(e, stackTrace)
    }

    // 业务码非 0 时记录错误日志
    if (response.code != 0) {
        // Logged as phase 2, after the offline phase 0. When the response has no xid, a fresh one
        // is generated so each entry carries one.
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
