/*
 * Fetches one customer page using the paging source's current queryParams, so load must set
 * page_num and page_size first. It follows the update handler's steps. An offline check is logged
 * as phase 0, exceptions go to handleApiError, and a non-zero code is logged as phase 2 before the
 * response is returned.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.data.crm.model.CustomerModel
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

/**
 * Loads a customer page, logging and converting any failure into a [BaseModel].
 */
internal suspend fun CustomerListPagingSource.loadCustomerListWithErrorHandler(
    stackTrace: String,
): BaseModel<BaseListModel<CustomerModel>> {
    return kotlin.runCatching {
        if (!NetworkUtils.isConnected()) {
            LogUtils.logEvent(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                writeToCloud = true
            )
            // Wrapping a -1 error response in an HttpException sends the offline case down the
            // failure path.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        crmApi.getCustomerList(queryParams)
    }.onFailure {
        return handleApiError(it, stackTrace)
    }.getOrThrow().apply {
        // A non-zero code is only logged here; the paging source turns it into LoadResult.Error.
        if (code != 0) {
            LogUtils.logEvent(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to (xid ?: DefaultXid.generate()),
                    "stackTrace" to stackTrace
                ),
                writeToCloud = true
            )
        }
    }
}
