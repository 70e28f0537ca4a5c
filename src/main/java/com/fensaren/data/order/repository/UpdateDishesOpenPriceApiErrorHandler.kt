/*
 * Sends an open-price or weight update for one dish item of an order and returns a BaseModel
 * rather than throwing when the call fails. invoke checks connectivity, builds the request map
 * from the constructor values, and calls repository.orderApi.updateDishesOpenPrice. Failures share
 * one catch path. There, a 401 may trigger AuthManager.logout, the x-tid header and up to 8192
 * bytes of the error body are captured, and ApiException turns the throwable into the result. Each
 * failure is uploaded as an "apiError" event tagged with a phase (0 offline, 1 exception, 2
 * non-zero server code) and the caller's stackTrace.
 */
package com.fensaren.data.order.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import retrofit2.HttpException

internal class UpdateDishesOpenPriceApiErrorHandler(
    private val stackTrace: String,
    private val shopId: String,
    private val orderId: String,
    private val dishId: String,
    private val openPrice: Long?,
    private val weight: Double?,
    private val repository: OrderRepository
) {
    suspend operator fun invoke(): BaseModel<Any> {
        val model = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.event(
                    "apiError", mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ), upload = true
                )
                // The offline check throws instead of returning, so the catch block builds the
                // result and logs phase 1 just as it does for a network or HTTP error.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }
            // The three ids are always sent, while open_price and weight are added only when
            // non-null, so either can be left out of the request. Example: openPrice 1200 with
            // weight null produces shop_id, order_id, dishes_item_id and open_price only.
            val map = mutableMapOf<String, Any?>(
                "shop_id" to shopId,
                "order_id" to orderId,
                "dishes_item_id" to dishId
            )
            if (openPrice != null) {
                map["open_price"] = openPrice
            }
            if (weight != null) {
                map["weight"] = weight
            }
            repository.orderApi.updateDishesOpenPrice(map)
        } catch (ex: Throwable) {
            var xid: String? = null
            var errMsg: String? = null
            if (ex is retrofit2.HttpException) {
                if (ex.code() == 401) {
                    // During the grace period, a 401 is ignored while a PIN login runs, or when
                    // the request's bearer token is not the current one. Only a 401 for the
                    // current token logs out.
                    if (AuthManager.isInGracePeriod()) {
                        if (AuthManager.isPinLoginInProgress()) {
                            // PIN登陆，忽略401
                            LogUtils.event("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                        } else {
                            // 检查请求所带 token 是否为当前 token
                            val oldToken = ex.response()?.raw()?.request
                                ?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            if (oldToken != AuthManager.currentToken()) {
                                // 旧 token 的请求，忽略401
                                LogUtils.event("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to stackTrace))
                            } else {
                                AuthManager.logout()
                            }
                        }
                    } else {
                        // With no grace period in effect, any 401 logs the user out.
                        AuthManager.logout()
                    }
                }
                // x-tid identifies the request in the logs. When the header is absent,
                // defaultXid() is logged instead.
                xid = ex.response()?.headers()?.get("x-tid")
                errMsg = ex.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // A contentLength of -1 means unknown and reads up to 8192 bytes. A length of
                    // 500 reads up to 500, and 100000 reads up to 8192.
                    val contentLength = ex.response()?.errorBody()?.contentLength() ?: 0L
                    // 长度未知时返回 -1，此时最多读取 8192 字节
                    val peekLength = if (contentLength < 0L) 8192L else minOf(8192L, contentLength)
                    // use closes the body source after reading, and readUtf8 decodes only the
                    // bytes that read actually delivered.
                    source.read(buffer, peekLength)
                    buffer.readUtf8()
                }
            }
            val apiException = ApiException.from(ex)
            // This returns straight out of invoke, so the phase 2 check below never sees a
            // converted exception.
            return apiException
                .toResponse<Any>()
                .also {
                    LogUtils.event(
                        "apiError", mapOf(
                            "phase" to 1,
                            "exception" to ex.javaClass.simpleName,
                            "e.code" to ((ex as? retrofit2.HttpException)?.code() ?: ""),
                            "code" to it.code,
                            "msg" to it.msg,
                            "httpMsg" to errMsg,
                            "type" to apiException.type.name,
                            "cause" to (ex.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: Defaults.Companion.defaultXid()),
                            "stackTrace" to stackTrace
                        ), upload = true
                    )
                }
        }
        // Only code 0 passes without a log. Any other code is logged as phase 2 with its reason
        // and data, then returned unchanged.
        if (model.code != 0) {
            LogUtils.event(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: Defaults.Companion.defaultXid()),
                    "stackTrace" to stackTrace
                ), upload = true
            )
        }
        return model
    }
}
