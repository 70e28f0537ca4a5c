package com.fensaren.data.crm.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.module_common.request.base.BaseModel
import app.log.Defaults.DefaultXid
import app.log.LogUtils
import retrofit2.HttpException
import retrofit2.Response

suspend fun updateDeliveryAddressWithErrorHandling(
    stackTrace: String,
    repo: CRMRepository,
    model: UpdateCustomerDeliveryAddress,
): BaseModel<Any> {
    // Both the offline check and the call sit inside the try. Anything thrown, including the
    // offline exception, returns via handleApiError, so this function returns rather than throws.
    val res = try {
        if (NetworkUtils.isConnected().not()) {
            LogUtils.writeLog(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ), force = true
            )
            throw HttpException(Response.error<Any>(-1, null))
        } else {
            repo.api.updateDeliveryAddress(model)
        }
    } catch (e: Throwable) {
        return handleApiError<Any>(e, stackTrace)
    }
    // A non-zero code is a server-reported failure. It is logged as phase 2 and returned
    // unchanged.
    if (res.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to (res.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace
            ), force = true
        )
    }
    return res
}
