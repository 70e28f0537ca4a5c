package com.fensaren.data.online_pay.repository

import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import app.log.LogUtils
import request.RequestTag
import retrofit2.Call
import retrofit2.await
import kotlin.coroutines.cancellation.CancellationException

/**
 * Awaits a call and returns its BaseModel. A transport or HTTP failure is not thrown: it is logged
 * with the tag of the request that started it and returned as an error model (ApiException).
 */
internal suspend fun <T> Call<BaseModel<T>>.awaitData(tag: RequestTag): BaseModel<T> {
    return try {
        await()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val ex = ApiException.fromThrowable(e)
        val response = ex.toResponse<T>()
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "code" to response.code,
                "msg" to response.msg,
                "type" to ex.type.name,
                "stackTrace" to tag.stackTrace
            ),
            force = true,
        )
        response
    }
}

internal suspend fun <T> Call<BaseModel<BaseListModel<T>>>.awaitBaseListModel(tag: RequestTag): BaseModel<BaseListModel<T>> =
    awaitData(tag)
