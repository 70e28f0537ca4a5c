package com.fensaren.project_common.net

import app.log.DefaultXid
import app.log.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.module_common.net.ApiException
import com.fensaren.module_common.net.handleApiException
import com.fensaren.module_common.request.base.BaseModel
import java.net.ConnectException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

/**
 * Runs one backend call and always gives a BaseModel back: a thrown failure (no network, HTTP
 * error, 401, timeout, unreadable reply) becomes a model with its error code, after the usual
 * handling (toast, logout on a 401), [onError] and an "apiError" log entry; a reply with a non-zero
 * code is logged too.
 */
suspend fun <T> apiErrorHandler(
    stackTrace: String = LogUtils.buildCallStack(),
    showToast: Boolean = true,
    onError: ((ApiException) -> Unit)? = null,
    call: suspend () -> BaseModel<T>,
): BaseModel<T> {
    val model = try {
        if (!NetworkUtils.isConnected()) {
            throw ConnectException("Network disconnect")
        }
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val apiException = ApiException.fromThrowable(e)
        handleApiException(apiException, showToast)
        onError?.invoke(apiException)
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 3,
                "exception" to e.javaClass.simpleName,
                "code" to apiException.code,
                "msg" to apiException.message,
                "xid" to (xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        DefaultXid.clear()
        return apiException.toResponse()
    }
    if (model.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mapOf(
                "phase" to 4,
                "code" to model.code,
                "msg" to model.msg,
                "xid" to (model.xid ?: DefaultXid.get()),
                "stackTrace" to stackTrace,
            ),
            force = true,
        )
        DefaultXid.clear()
    }
    return model
}

suspend fun <T> apiErrorHandler(
    stackTrace: String,
    onError: ((ApiException) -> Unit)?,
    call: suspend () -> BaseModel<T>,
): BaseModel<T> = apiErrorHandler(stackTrace, true, onError, call)
