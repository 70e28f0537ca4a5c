/*
 * Sends a new customer through repo.api.createCustomer and always returns a BaseModel: offline or
 * thrown failures are handed to handleApiError, and a response with a non-zero code is logged as
 * phase 2 but returned unchanged.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import app.log.DefaultXid
import http.ApiResponse
import logging.Log
import retrofit2.HttpException

suspend fun createCustomerWithErrorHandling(
    stackTrace: String,
    repo: CRMRepository,
    customerModel: CustomerModel,
): BaseModel<CustomerModel> {
    val res = try {
        if (NetworkUtils.isConnected().not()) {
            Log.logError(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), includeDisplayInfo = true
            )
            // Throwing here routes the offline case into the catch below, so it yields the same
            // error result as a failed call.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        } else {
            repo.api.createCustomer(customerModel)
        }
    } catch (e: Throwable) {
        return handleApiError<CustomerModel>(e, stackTrace = stackTrace)
    }
    // Zero is the only code treated as success, and xid falls back to a generated id when the
    // response has none.
    if (res.code != 0) {
        Log.logError(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: DefaultXid.generate()),
                "stackTrace" to stackTrace
            ), includeDisplayInfo = true
        )
    }
    return res
}
