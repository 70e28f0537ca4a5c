/*
 * Loads the account list of one shop and returns every failure as a BaseModel rather than an
 * exception. invoke checks the network, calls the shop API, and hands any throwable to
 * handleError. handleError maps it to an error response through ApiException, and on HTTP 401
 * first asks handleUnauthorized whether to auto logout. That decision depends on the AuthManager
 * grace period, a running PIN login, and which token the failed request used. Log entries carry a
 * phase (0 offline, 1 thrown, 2 non-zero code) and the caller's stackTrace text.
 */
package com.fensaren.data.shop.repository

import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.shop.model.ShopAccountListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import okio.Buffer
import retrofit2.HttpException

class ShopAccountListHandler(
    private val stackTrace: String,
    private val repository: ShopRepository,
    private val shopId: String
) {

    suspend operator fun invoke(): BaseModel<ShopAccountListModel> {
        val model = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.logError(
                    msgKey = "apiError",
                    msgMap = mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    isAccountCenter = true
                )
                // Because this throw sits inside the try, the catch sends it to handleError. An
                // offline call is logged twice, first as phase 0 and then as phase 1.
                throw HttpException(ApiResponse.error<Any>(-1, null))
            }

            ShopRepository.getShopApi(repository).getShopAccountList(shopId)
        } catch (e: Throwable) {
            // The early return keeps failed calls away from the code check below.
            return handleError(e)
        }

        // The model is returned as received even when code is non-zero; the only extra step is the
        // phase 2 log.
        return model.apply {
            if (code != 0) {
                LogUtils.logError(
                    msgKey = "apiError",
                    msgMap = mapOf(
                        "phase" to 2, // Phase 2: code != 0
                        "code" to code,
                        "msg" to msg,
                        "reason" to reason,
                        "data" to data,
                        "xid" to (xid ?: Defaults.DefaultXid.value()),
                        "stackTrace" to stackTrace
                    ),
                    isAccountCenter = true
                )
            }
        }
    }

    /**
     * Decides what a 401 means. With no grace period active, it always logs out. During the grace
     * period, a 401 is ignored while a PIN login runs, or when the request's token differs from
     * the current one. Example: a request sent with old token A and failing after the switch to B
     * is dropped, while the same failure on a request sent with B logs out.
     */
    private fun handleUnauthorized(e: HttpException) {
        if (AuthManager.isInGracePeriod()) {
            if (AuthManager.isPinLoginInProgress()) { // In PIN Login process
                LogUtils.logError(
                    msgKey = "Exception", msgMap = mapOf(
                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                        "stackTrack" to stackTrace
                    )
                )
            } else {
                // The "Bearer " prefix is removed so the value compares directly with
                // AuthManager.getAccessToken(). A request without the header yields null here.
                val accessToken = e.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")

                val curAccessToken = AuthManager.getAccessToken()

                if (accessToken != curAccessToken) { // 遇到旧的携带过期token的请求在宽限期内发生401，不应该触发自动登出
                    LogUtils.logError(
                        msgKey = "Exception", msgMap = mapOf(
                            "msg" to "宽限期内收到旧请求的401，已忽略",
                            "stackTrack" to stackTrace
                        )
                    )
                } else {
                    AuthManager.autoLogout()
                }
            }
        } else {
            AuthManager.autoLogout()
        }
    }

    private fun handleError(e: Throwable): BaseModel<ShopAccountListModel> {
        var xid: String? = null
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // Logout handling happens before the error is logged or converted.
                handleUnauthorized(e)
            }

            // 提取 xid
            xid = e.response()?.headers()?.get("x-tid")

            // 提取body详情
            // 失败请求的响应体最多读取 8KB
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                // An unknown length (-1) reads up to the limit
                val bufferSize = (e.response()?.errorBody()?.contentLength() ?: 0L)
                    .let { if (it < 0) 8 * 1024L else it }
                // At most 8 KB is requested: min(8192, length), with an unknown length of -1
                // counted as 8192. For example, a 500-byte body gives 500 and a 10,000-byte body
                // gives 8192.
                source.read(buffer, minOf(8 * 1024L, bufferSize))
                buffer.readUtf8()
            }
        }

        val apiException = ApiException.from(e)

        // The converted error response replaces the exception as invoke's result.
        val errorResponse = apiException.toResponse<ShopAccountListModel>()

        // For non-HTTP errors, httpMsg is null and e.code is an empty string. The cause name is
        // logged as "null" when there is no cause.
        LogUtils.logError(
            msgKey = "apiError",
            msgMap = mapOf(
                "phase" to 1, // Phase 1: throw e
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.value()),
                "stackTrace" to stackTrace
            ),
            isAccountCenter = true
        )

        return errorResponse
    }
}
