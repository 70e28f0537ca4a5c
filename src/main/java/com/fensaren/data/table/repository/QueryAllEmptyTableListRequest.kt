/*
 * Queries all empty tables through TableRepository with the same three-phase logging as the
 * change-order request: phase 0 when offline, phase 1 via handleApiError for thrown failures, and
 * phase 2 for a reply whose code is non-zero.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse
import app.log.DefaultXid
import app.log.LogUtils
import retrofit2.HttpException

internal suspend fun queryAllEmptyTableListRequest(
    stackTrace: String,
    repository: TableRepository,
    params: Map<String, Any>,
): BaseModel<EmptyTableListModel> {
    val baseModel = try {
        if (!NetworkUtils.isConnected()) {
            LogUtils.log(
                "apiError", mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), canPrintInFile = true
            )
            throw HttpException(ApiResponse.error(-1, null))
        }
        repository.api.queryAllEmptyTableList(params)
    } catch (e: Throwable) {
        // Rethrown before the catch-all mapping so that cancelling the calling coroutine is not
        // reported as an API error.
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        return handleApiError(e, stackTrace)
    }
    if (baseModel.code != 0) {
        LogUtils.log("apiError", mapOf(
            "phase" to 2,
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "reason" to baseModel.reason,
            "data" to baseModel.data,
            "xid" to (baseModel.xid ?: DefaultXid.get()),
            "stackTrace" to stackTrace
        ), canPrintInFile = true)
    }
    // The model is returned as the server sent it, even after a phase-2 log, so callers must check
    // code themselves.
    return baseModel
}
