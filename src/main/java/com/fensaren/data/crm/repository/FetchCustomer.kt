/*
 * Queries customers with the given parameters and turns every outcome into a BaseModel. Offline
 * and thrown failures go to handleApiError, and a server reply with a non-zero code is logged
 * before it is returned as received.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse

suspend fun CRMRepository.getCustomer(queryParams: Map<String, String>): BaseModel<BaseListModel<CustomerModel>> {
    // Recorded before the request so the stack trace in each log names the calling code.
    val stackTrace = Exception().fillInStackTrace().stackTraceToString()
    return try {
        // Checked first so no request is sent while disconnected. The phase 0 log and the throw
        // below make this case look like any other failed call.
        if (!NetworkUtils.isConnected()) {
            LogUtils.e(
                "apiError",
                mapOf<String, Any?>(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
            throw retrofit2.HttpException(ApiResponse.error<Any>(-1, null))
        }
        api.getCustomer(queryParams)
            .also { data ->
                if (data.code != 0) {
                    LogUtils.e(
                        "apiError",
                        mapOf<String, Any?>(
                            "phase" to 2,
                            "code" to data.code,
                            "msg" to data.msg,
                            "reason" to data.reason,
                            "data" to data.data,
                            "xid" to (data.xid ?: Defaults.DefaultXid.generate()),
                            "stackTrace" to stackTrace
                        ),
                        upload = true
                    )
                }
            }
    } catch (e: Throwable) {
        handleApiError<BaseListModel<CustomerModel>>(e, stackTrace)
    }
}
