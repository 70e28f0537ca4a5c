/*
 * Decides whether a failed request means the login token is invalid and, if so, notifies
 * AccountManager.
 */
package com.fensaren.module_delivery.common.ext

import account.AccountManager
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.net.ApiError

private const val TOKEN_INVALID_CODE_1 = 200020
private const val TOKEN_INVALID_CODE_2 = 1130001

object TokenInvalidChecker : Function1<ApiResult.Error, Boolean> {
    override fun invoke(error: ApiResult.Error): Boolean {
        // Matches the TokenInvalid error type or either of the two codes, and returns true only
        // after onTokenInvalid has been called.
        return if (error.errorType == ApiError.TokenInvalid ||
            error.errorCode == TOKEN_INVALID_CODE_1 ||
            error.errorCode == TOKEN_INVALID_CODE_2) {
            AccountManager.onTokenInvalid()
            true
        } else {
            false
        }
    }
}
