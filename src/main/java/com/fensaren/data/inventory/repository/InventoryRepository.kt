/*
 * Loads the unit conversion list for a company and shop on the IO dispatcher and returns it as a
 * Result. Each path inside withContext ends as a BaseModel: a non-zero code is logged and passed
 * through, while a missing network or a thrown error is logged and converted through ApiException
 * into an error model. Log events carry a phase number: 0 for no network, 2 for a non-zero code
 * and 1 for thrown errors.
 */
package com.fensaren.data.inventory.repository

import app.inventory.api.UnitConversionApi
import app.log.Defaults
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.inventory.model.UnitConversionModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import com.fensaren.project_common.net.CommonApiException
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import http.ApiResponse
import retrofit2.HttpException
import retrofit2.Response

class InventoryRepository(
    val inventoryApi: UnitConversionApi
) {
    suspend fun getUnitConversionList(
        companyId: String, shopId: String
    ): Result<BaseListModel<UnitConversionModel>> {
        val params = mapOf("company_id" to companyId, "shop_id" to shopId)
        val stackTrace = LogUtils.buildCallStack()
        val model = withContext(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    LogUtils.logEvent(
                        "apiError",
                        mapOf(
                            "phase" to 0,
                            "msg" to "Network disconnect",
                            "stackTrace" to stackTrace
                        ),
                        immediately = true
                    )
                    // Thrown so the catch block below handles a missing network like an HTTP
                    // failure. This case is therefore logged twice, as phase 0 and phase 1.
                    throw HttpException(ApiResponse.error(-1, null))
                }
                val result = inventoryApi.getUnitConversionList(params)
                // A non-zero code is only logged here. The result is still returned and becomes a
                // failure in the final check.
                if (result.code != 0) {
                    LogUtils.logEvent(
                        "apiError",
                        mapOf(
                            "phase" to 2,
                            "code" to result.code,
                            "msg" to result.msg,
                            "reason" to result.reason,
                            "data" to result.data,
                            "xid" to (result.xid ?: Defaults.DefaultXid.get()),
                            "stackTrace" to stackTrace
                        ),
                        immediately = true
                    )
                }
                result
            } catch (e: Throwable) {
                // Only an HttpException yields a trace header and error body text. Any other
                // throwable logs both as null, and xid falls back to the default.
                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        val authManager = AuthManager
                        // Outside the grace period every 401 calls onUnauthorized. Inside it, the
                        // 401 is ignored while PIN login runs or when it came from a token other
                        // than the current one.
                        if (authManager.isInGracePeriod()) {
                            if (authManager.isPinLoginInProgress()) {
                                LogUtils.logEvent(
                                    "Exception",
                                    mapOf(
                                        "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                        "stackTrack" to stackTrace
                                    )
                                )
                            } else {
                                // Only a 401 for the current token counts; older requests are ignored
                                val requestToken = e.response()?.raw()?.request
                                    ?.header("Authorization")?.removePrefix("Bearer ")
                                // A request without an Authorization header gives a null token,
                                // which differs from any non-null current token, so its 401 is
                                // ignored.
                                if (requestToken != authManager.currentToken()) {
                                    LogUtils.logEvent(
                                        "Exception",
                                        mapOf(
                                            "msg" to "宽限期内收到旧请求的401，已忽略",
                                            "stackTrack" to stackTrace
                                        )
                                    )
                                } else {
                                    authManager.onUnauthorized()
                                }
                            }
                        } else {
                            authManager.onUnauthorized()
                        }
                    }
                    val xTid = e.response()?.headers()?.get("x-tid")
                    val errorText = e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // An unknown length is reported as -1
                        val byteCount = if (contentLength < 0L) 8192L else min(8192L, contentLength)
                        // A single read returns up to byteCount bytes, so the text can be shorter
                        // than the cap. The use block closes the source afterwards.
                        source.read(buffer, byteCount)
                        buffer.readUtf8()
                    }
                    Pair(xTid, errorText)
                } else {
                    Pair<String?, String?>(null, null)
                }
                val apiException = ApiException.from(e)
                // The catch block yields this error model instead of rethrowing.
                val errorModel: BaseModel<BaseListModel<UnitConversionModel>> = apiException.toResponse()
                LogUtils.logEvent(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: Defaults.DefaultXid.get()),
                        "stackTrace" to stackTrace
                    ),
                    immediately = true
                )
                errorModel
            }
        }
        val data = model.data
        // Success needs both code 0 and non-null data. Every other outcome becomes a
        // CommonApiException carrying no code or message, which reach only the logs.
        return if (model.code == 0 && data != null) {
            Result.success(data)
        } else {
            Result.failure(CommonApiException())
        }
    }
}
