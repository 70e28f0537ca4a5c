/*
 * Sends a delivery address update through repo.api.updateDeliveryAddress with the same steps as
 * customer creation: a phase 0 log when offline, handleApiError for any thrown failure, and a
 * phase 2 log for a non-zero code.
 */
package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.project_common.model.BaseModel
import app.log.DefaultXid
import http.ApiResponse
import logging.Log
import retrofit2.HttpException

suspend fun updateDeliveryAddressWithErrorHandling(
    stackTrace: String,
    repo: CRMRepository,
    model: UpdateCustomerDeliveryAddress,
): BaseModel<Any> {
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
            // The thrown HttpException lands in the catch below, so being offline returns the same
            // kind of error BaseModel as a failed request.
            throw HttpException(ApiResponse.error<Any>(-1, null))
        } else {
            repo.api.updateDeliveryAddress(model)
        }
    } catch (e: Throwable) {
        return handleApiError<Any>(e, stackTrace)
    }
    // The server's own failure is only logged here, and res still goes back to the caller
    // unchanged.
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
