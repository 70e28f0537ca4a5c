/*
 * Sends a return request for one dish on a sub-order, with a reason and a granter PIN code, and
 * always hands back a BaseModel<DishRefundResultModel>. The request map is built only when the
 * network is connected. Being offline, or any thrown error, falls to handleReturnDishesError. That
 * handler checks 401s against AuthManager, reads at most 8192 bytes of the error body for the log,
 * and builds the model via ApiException. Log phases are 0 for offline, 1 for exceptions and 2 for
 * returned models with a non-zero code.
 */
package com.fensaren.data.table.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

//点菜退单
suspend fun TableRepository.returnDishesHandled(
    stackTrace: String,
    shopId: String,
    subOrderId: String,
    dishId: String,
    num: Int,
    otherReason: String,
    reason: String,
    pinCode: String
): BaseModel<DishRefundResultModel> {
    return try {
        if (NetworkUtils.isConnected()) {
            // dishes_items always holds a single entry pairing dishId with num; num is passed as
            // given, with no range check here.
            val params = mapOf(
                "shop_id" to shopId,
                "sub_order_id" to subOrderId,
                "dishes_items" to listOf(
                    mapOf(
                        "id" to dishId,
                        "num" to num
                    )
                ),
                "other_reason_vale" to otherReason,
                "reason" to reason,
                "granter_pin_code" to pinCode
            )
            api.returnDishes(params)
        } else {
            LogUtils.event(
                "apiError",
                mapOf(
                    "phase" to 0,
                    "msg" to "Network disconnect",
                    "stackTrace" to stackTrace
                ),
                immediately = true
            )
            // Caught by the catch below, so the caller receives the handler's error model rather
            // than an exception.
            throw HttpException(ApiResponse.error(-1, null))
        }
    } catch (e: Throwable) {
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        // Returns straight from the function and skips the also block, so error models are logged
        // only as phase 1.
        return handleReturnDishesError(e, stackTrace)
    }.also {
        // 业务码非0时记录日志
        if (it.code != 0) {
            LogUtils.event(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to (it.xid ?: Defaults.xid()),
                    "stackTrace" to stackTrace
                ),
                immediately = true
            )
        }
    }
}

// 异常处理逻辑提取
private fun handleReturnDishesError(e: Throwable, stackTrace: String): BaseModel<DishRefundResultModel> {
    val httpEx = e as? HttpException
    val xid = httpEx?.response()?.headers()?.get("x-tid")

    val httpMsg = if (httpEx != null) {
        // Only a 401 touches login state; other HTTP codes go straight to reading the error body.
        if (httpEx.code() == 401) {
            // 登录依赖接口，401需要额外处理
            if (AuthManager.isLoggedIn()) {

                // PIN登录进行中，且收到旧Token的401，完全忽略不处理, 相当于其401没有发生过
                if (AuthManager.isPinLoginInProgress()) {
                    // While a PIN login is in progress the 401 is only logged and login state is
                    // left untouched.
                    LogUtils.event("Exception", mapOf(
                        "msg" to "PIN\u767b\u5f55\u8fdb\u884c\u4e2d\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace
                    ) )

                } else {

                    // 【核心逻辑】判断当前收到的401是否是针对当前Token的
                    val requestAuthHeader = httpEx.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // The request's Authorization value, with the "Bearer " prefix removed, is
                    // compared with this; a mismatch means the token changed after the request was
                    // sent.
                    val currentToken = AuthManager.getToken()
                    if (requestAuthHeader != currentToken) {
                        // 说明这个401是旧Token发出的，现在Token已经刷新，所以这个401可以忽略
                        LogUtils.event("Exception", mapOf(
                            "msg" to "\u5bbd\u9650\u671f\u5185\u6536\u5230\u65e7\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565", "stackTrack" to stackTrace
                        ) )
                    } else {
                        // 走到这里，说明Token没变，且不是PIN登录中
                        AuthManager.clearLoginState()

                    }
                }
            } else {
                // When not logged in, a 401 clears login state without any token comparison.
                AuthManager.clearLoginState()
            }
        }

        // 提取业务响应体
        httpEx.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
            // 长度未知(-1)时按上限读取
            val byteCount = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
            // read may return fewer bytes than asked, so httpMsg holds at most byteCount bytes: a
            // 20000-byte body gives 8192, a 300-byte body gives 300, and an unknown length (-1)
            // asks for 8192. The use block closes the source afterwards.
            source.read(buffer, byteCount)
            buffer.readUtf8()
        }
    } else null

    val parsedException = ApiException.from(e)
    // The model's code and msg come from ApiException's mapping of the throwable, not from the
    // body text read above.
    val resp = parsedException.toResponse<DishRefundResultModel>()

    LogUtils.event(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpEx?.code() ?: ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to parsedException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: Defaults.xid()),
            "stackTrace" to stackTrace
        ),
        immediately = true
    )

    // The same model is returned whether or not the 401 branch cleared login state.
    return resp
}
