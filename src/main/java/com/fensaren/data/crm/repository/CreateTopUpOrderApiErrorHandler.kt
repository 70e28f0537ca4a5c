/*
 * Calls the top-up-order endpoint using the same flow as the tag handler. When offline it logs
 * phase 0 and throws into its own catch, a nonzero code is logged as phase 2 and returned, and any
 * throwable goes to handleApiError for 401 handling, logging and conversion to a BaseModel.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse
import retrofit2.HttpException
import tracking.EventTracker
import app.log.LogUtils
import app.log.Defaults

suspend fun createTopUpOrderApiErrorHandler(stackTrace: String, params: Map<String, Any>, repository: CRMRepository): BaseModel<Any> {
    return try {
        if (NetworkUtils.isConnected()) {
            val response = repository.api.createTopUpOrder(params)
            if (response.code != 0) LogUtils.writeLog(
                "apiError",
                mapOf("phase" to 2, "code" to response.code, "msg" to response.msg, "reason" to response.reason, "data" to response.data, "xid" to (response.xid ?: Defaults.DefaultXid.get()), "stackTrace" to stackTrace),
                force = true
            )
            // The reply is returned even when its code is nonzero, so callers must check code.
            response
        } else {
            EventTracker.log("apiError", mapOf("phase" to 0, "msg" to "Network disconnect", "stackTrace" to stackTrace), showUser = true)
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
    } catch (e: Throwable) {
        handleApiError(e, stackTrace)
    }
}
