/*
 * Models a call's outcome as Success, with optional data, or Error, with a type, message, cause
 * and code. buildError produces such an Error from any throwable.
 */
package com.fensaren.module_common.model

import com.fensaren.module_common.net.ApiError

sealed class ApiResult<out T> {
    data class Error(
        val errorType: ApiError,
        val errorMsg: String? = null,
        val error: Throwable? = null,
        val errorCode: Int =-1,
        val data: Any? = null
    ) : ApiResult<Nothing>()

    data class Success<T>(
        val data: T?
    ) : ApiResult<T>()

}

/**
 * The failure [e] as an error result, typed as ApiException.fromThrowable types it.
 */
fun buildError(e: Throwable): ApiResult.Error {
    val apiException = com.fensaren.module_common.net.ApiException.fromThrowable(e)
    // The data field stays null for errors built here.
    return ApiResult.Error(apiException.type, apiException.message, e, apiException.code)
}
