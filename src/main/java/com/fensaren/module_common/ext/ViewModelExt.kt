/*
 * Runs API calls for view models and handles their failures. safeRequest checks connectivity, runs
 * the call, and turns any thrown exception into an ApiResult.Error through buildError.
 * handleRequestError then lets the caller's handler take the error first. Otherwise it logs out on
 * an invalid token, shows a network toast for HTTP and timeout errors when showToast is set, and
 * logs every other type.
 */
package com.fensaren.module_common.ext

import androidx.lifecycle.ViewModel
import app.common.util.ToastHelper
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.buildError
import com.fensaren.module_common.net.ApiError
import com.fensaren.project_common.net.AuthManager
import http.ApiResponse
import retrofit2.HttpException

fun ViewModel.handleRequestError(
    showToast: Boolean = true,
    error: ApiResult.Error,
    handleError: (ApiResult.Error) -> Boolean = {
        false
    },
) {
    // A true return here skips all default handling, including the logout on an invalid token.
    if (handleError.invoke(error)) return
    when (error.errorType) {
        ApiError.TokenInvalid -> {
            AuthManager.instance.logout()
        }

        ApiError.HttpError -> {
            if (showToast) {
                ToastHelper.instance.showNetworkError()
            }
        }

        ApiError.TimeOut -> {
            if (showToast) {
                ToastHelper.instance.showNetworkError()
            }
        }

        else -> {
            LogUtils.e(error)
        }
    }
}

suspend fun <T> ViewModel.safeRequest(
    call: suspend () -> ApiResult<T>,
): ApiResult<T> {
    return try {
        // No connection: fail fast with an HTTP error instead of calling the API
        if (!NetworkUtils.isConnected()) {
            throw HttpException(ApiResponse.error<Any>(-1, null))
        }
        call()
    } catch (e: Exception) {
        e.printStackTrace()
        // The exception keeps its stack trace in the result's error field, and its type decides
        // the later handling.
        buildError(e)
    }
}
