/*
 * Applies a side effect for each error category: it clears the account state on an invalid token,
 * may show a network-error toast for HTTP and timeout errors, and only logs the rest.
 */
package com.fensaren.module_delivery.grab_food.net

import account.GrabFoodAccountState
import app.common.util.ToastHelper
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.net.ApiError

fun handleError(apiException: VeltaLiaApiException, showToast: Boolean) {
    when (apiException.type) {
        // This branch ignores showToast and never shows a toast.
        ApiError.TokenInvalid -> {
            // token过期
            GrabFoodAccountState.clear()
        }

        ApiError.HttpError -> {
            if (showToast) ToastHelper.instance.showNetworkError()
        }

        ApiError.TimeOut -> {
            if (showToast) ToastHelper.instance.showNetworkError()
        }

        else -> {
            // 暂不处理
            LogUtils.e(apiException.toString())
        }
    }
}

/** [handleError] under the object name the request helpers call it by. */
object VeltaLiaErrorHandler {
    fun handleError(e: VeltaLiaApiException, showToast: Boolean) =
        com.fensaren.module_delivery.grab_food.net.handleError(e, showToast)
}
