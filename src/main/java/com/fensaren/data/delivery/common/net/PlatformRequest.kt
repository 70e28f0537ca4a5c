package com.fensaren.data.delivery.common.net

import app.log.LogUtils
import com.fensaren.module_common.net.ApiException
import kotlinx.coroutines.CancellationException

/**
 * Runs one call to a delivery platform's merchant API. A failure (no network, HTTP error, an
 * unreadable reply) gives null instead of throwing; it is logged and handed to [onError] as an
 * [ApiException] (type TokenInvalid for an HTTP 401).
 */
suspend fun <T> request(
    onError: ((ApiException) -> Unit)? = null,
    block: suspend () -> T,
): T? = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    val apiException = ApiException.fromThrowable(e)
    LogUtils.writeLog(
        "apiError",
        mapOf(
            "phase" to 3,
            "exception" to e.javaClass.simpleName,
            "code" to apiException.code,
            "msg" to apiException.message,
            "stackTrace" to LogUtils.buildCallStack(),
        ),
        force = true,
    )
    onError?.invoke(apiException)
    null
}

/** Runs a call whose reply is not needed; a failure is logged and dropped. */
suspend fun <T> safeApiCall(block: suspend () -> T): Result<T> {
    val result = request(block = block)
    return if (result != null) Result.success(result) else Result.failure(IllegalStateException("request failed"))
}
