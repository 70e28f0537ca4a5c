/*
 * Fetches the bar tab settings for one shop and reports every failure as a BaseModel rather than
 * an exception. The flow runs in order: a connectivity check, the API call through the repository,
 * then logging. A non-zero reply code is logged as phase 2, and a thrown error is logged as phase
 * 1 by handleError. handleError also decides whether a 401 signs the user out through AuthManager.
 * It then converts the error with ApiException into the model that the caller receives.
 */
package com.fensaren.data.bar_tab.repository

import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.AuthManager
import app.log.Defaults
import app.log.LogUtils
import http.ApiResponse
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import retrofit2.Response

/**
 * shopId is the only request argument, and it is passed to getBarTabSetting as given.
 */
internal class BarTabSettingApiCall(
    private val stackTrace: String,
    private val repository: BarTabRepository,
    private val shopId: String,
) {
    /**
     * Failures never leave as exceptions: anything thrown while sending, including by the check
     * below, is turned into a BaseModel by handleError. Cancellation is passed on to the caller.
     */
    suspend operator fun invoke(): BaseModel<BarTabSettingModel> {
        val model = try {
            if (!NetworkUtils.isConnected()) {
                LogUtils.logEvent(
                    "apiError",
                    mapOf(
                        "phase" to 0,
                        "msg" to "Network disconnect",
                        "stackTrace" to stackTrace
                    ),
                    upload = true
                )
                // Phase 0 marks a failure before any request was made. Throwing lets the outer
                // catch route it through handleError.
                throw HttpException(ApiResponse.error(-1, null))
            }
            repository.getBarTabApi().getBarTabSetting(shopId)
        } catch (e: CancellationException) {
            // This clause must stay before the Throwable clause, or cancellation would be caught
            // there and turned into an error model.
            throw e
        } catch (e: Throwable) {
            return handleError(e)
        }
        // Phase 2 means the server replied but with a non-zero code, and the model is still
        // returned as it is.
        if (model.code != 0) {
            LogUtils.logEvent(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to (model.xid ?: Defaults.DefaultXid.getXid()),
                    "stackTrace" to stackTrace
                ),
                upload = true
            )
        }
        return model
    }

    /**
     * Handles the 401 first, then gathers the x-tid header and the error body text, and finally
     * converts and logs the error.
     */
    private fun handleError(e: Throwable): BaseModel<BarTabSettingModel> {
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                if (AuthManager.isInGracePeriod()) {
                    // While a PIN login is running, a 401 inside the grace period is only logged,
                    // whatever token the request carried.
                    if (AuthManager.isPinLoginInProgress()) {
                        LogUtils.logEvent(
                            "Exception",
                            mapOf(
                                "msg" to "PIN登录进行中收到旧请求的401，已忽略",
                                "stackTrack" to stackTrace
                            )
                        )
                    } else {
                        val oldToken = e.response()?.raw()
                            ?.request
                            ?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        // onUnauthorized runs only when the failed request used the current token.
                        // A 401 for an older token is logged and dropped.
                        if (oldToken != AuthManager.currentToken()) {
                            //宽限期内收到旧请求的401，忽略
                            LogUtils.logEvent(
                                "Exception",
                                mapOf(
                                    "msg" to "宽限期内收到旧请求的401，已忽略",
                                    "stackTrack" to stackTrace
                                )
                            )
                        } else {
                            AuthManager.onUnauthorized()
                        }
                    }
                } else {
                    AuthManager.onUnauthorized()
                }
            }
            // The xid is null when the header or the response is absent, and the log then falls
            // back to Defaults.DefaultXid.getXid().
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = e.response()?.errorBody()?.let { body ->
                body.source().use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // contentLength is -1 when the length is unknown
                    val bytesToRead = if (contentLength < 0) 8192L else minOf(8192L, contentLength)
                    // This is a single read call, so httpMsg is capped at the requested byte
                    // count. Because of use, the source is closed afterwards even if the read
                    // throws.
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            }
        }
        val apiException = ApiException.from(e)
        val data = apiException.toResponse<BarTabSettingModel>()
        val cause = e.cause
        // e.code is an HTTP status only for HttpException and blank otherwise, and cause is logged
        // as "null" when the throwable has none.
        LogUtils.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to data.code,
                "msg" to data.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: Defaults.DefaultXid.getXid()),
                "stackTrace" to stackTrace
            ),
            upload = true
        )
        return data
    }
}
