package com.fensaren.data.dish.repository

import app.log.Defaults
import app.log.LogUtils
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseModel
import dish.api.DishMenuApi

/**
 * Downloads the full menu; every failure ends as a returned BaseModel, never an exception, and is
 * logged like the other menu calls (phase 1 transport error, phase 2 server code).
 */
internal suspend fun DishRepository.apiErrorHandler(
    stackTrace: String,
    api: DishMenuApi,
    params: Map<String, Any?>
): BaseModel<NewDishModel> {
    val response = try {
        api.getAllMenuDishes(params)
    } catch (e: Throwable) {
        val exception = ApiException.from(e)
        val response = exception.toResponse<NewDishModel>()
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "code" to response.code,
            "msg" to response.msg,
            "xid" to Defaults.DefaultXid.get(),
            "stackTrace" to stackTrace
        ), force = true)
        return response
    }
    if (response.code != 0) {
        LogUtils.writeLog("apiError", mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "xid" to (response.xid ?: Defaults.DefaultXid.get()),
            "stackTrace" to stackTrace
        ), force = true)
    }
    return response
}
