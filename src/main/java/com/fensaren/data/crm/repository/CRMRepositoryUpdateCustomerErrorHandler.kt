/*
 * Calls the update-customer endpoint and returns a BaseModel for both success and failure. If the
 * device is offline, it logs phase 0 and throws an exception. Every exception goes to
 * handleApiError. A non-zero code is logged as phase 2, and the response is returned unchanged.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import app.log.DefaultXid
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

/**
 * Updates the customer, logging and converting any failure into a [BaseModel].
 */
internal suspend fun CRMRepository.updateCustomerWithErrorHandler(
    stackTrace: String,
    customerModel: CustomerModel
): BaseModel<Any?> {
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
            // Throwing here sends the offline case through the same onFailure handling as a failed
            // request.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        api.updateCustomer(customerModel)
    }.onFailure {
        // Because onFailure is inline, this return exits the whole function, so getOrThrow only
        // ever sees a success.
        return handleApiError(it, stackTrace)
    }.getOrThrow().apply {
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
