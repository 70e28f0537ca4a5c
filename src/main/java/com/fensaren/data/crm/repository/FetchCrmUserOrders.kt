/*
 * Fetches a user's orders for one shop and returns a BaseModel on every path. The offline check
 * and any thrown failure both end in handleApiError, while a reply with a non-zero code is logged
 * and returned as is. The log phase tells the cases apart: 0 for offline, 2 for a server error
 * code, and 1 for the exception path.
 */
package com.fensaren.data.crm.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import http.ApiResponse

suspend fun CRMRepository.getCrmUserOrder(shopId: String, userId: String): BaseModel<BaseListModel<CustomerOrderModel>> {
    // Taken on entry so every log for this call points at the caller rather than at the catch.
    val stackTrace = Exception().fillInStackTrace().stackTraceToString()
    return try {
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
            // Thrown so the offline case reaches the catch and yields the same error model as a
            // failed request.
            throw retrofit2.HttpException(ApiResponse.error<Any>(-1, null))
        }
        api.getUserOrders(shopId, userId)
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
        handleApiError<BaseListModel<CustomerOrderModel>>(e, stackTrace)
    }
}
