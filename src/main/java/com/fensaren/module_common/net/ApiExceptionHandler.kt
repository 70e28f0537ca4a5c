/*
 * Reacts to an already mapped ApiException by type: network and timeout errors may show a toast,
 * token failures may log the user out, and all other types are only logged.
 */
package com.fensaren.module_common.net

import app.common.util.ToastHelper
import app.log.LogUtils
import com.fensaren.project_common.net.AuthManager
import retrofit2.HttpException

fun handleApiException(apiException: ApiException, showToast: Boolean) {
    // Only HttpError and TimeOut depend on showToast. Every other type goes to utilcode's LogUtils.e regardless.
    when (apiException.type) {
        ApiError.HttpError -> {
            if (showToast) {
                ToastHelper.instance.showNetworkError()
            }
        }

        // When a token is held, a 401 logs out only if no PIN login is running and the failed
        // request carried the current token; a request sent with token A that fails after token B
        // was stored is logged and ignored.
        ApiError.TokenInvalid -> {
            if (AuthManager.hasToken()) {
                if (AuthManager.isPinLoginInProgress()) {
                    LogUtils.writeLog("Exception", mapOf("msg" to "PIN登录进行中收到旧请求的401，已忽略", "stackTrack" to LogUtils.buildCallStack()))
                } else {
                    // The cause is the HttpException kept by fromThrowable; if any link in this
                    // chain is missing, requestToken is null.
                    val requestToken = (apiException.cause as? HttpException)
                        ?.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    if (requestToken != AuthManager.getToken()) {
                        LogUtils.writeLog("Exception", mapOf("msg" to "宽限期内收到旧请求的401，已忽略", "stackTrack" to LogUtils.buildCallStack()))
                    } else {
                        AuthManager.logout()
                    }
                }
            } else {
                AuthManager.logout()
            }
        }

        ApiError.TimeOut -> {
            if (showToast) {
                ToastHelper.instance.showNetworkError()
            }
        }

        else -> com.blankj.utilcode.util.LogUtils.e(apiException.toString())
    }
}
