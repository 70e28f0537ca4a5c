/*
 * Requests a one-time code for the phone over the given channel and wraps the response in an
 * ApiResult. A base model is judged by its own success flag, null becomes an Error with code -1,
 * and any other value is a success.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.ext.safeRequest
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel

internal suspend fun ShopeeLoginViewModel.sendValidateCodeResult(
    channel: Int,
    model: LoginUserNonceModel
) = safeRequest {
    val responseData =
        shopeeFoodRepository.requestPhoneOtp(
            channel,
            model.phone,
            model.av_token
        )
    if (responseData is IBaseModel) {
        if (responseData.success()) {
            ApiResult.Success(responseData)
        } else {
            ApiResult.Error(
                ApiError.Unknown,
                errorCode = responseData.resultCode,
                errorMsg = responseData.errorMsg,
                data = responseData
            )
        }
    } else {
        if (responseData == null) {
            ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = responseData)
        } else {
            ApiResult.Success(responseData)
        }
    }
}.also { result ->
    if (result is ApiResult.Error) {
        // Unlike the user-info request, errors here are reported with a toast, and the result is
        // still returned to the caller.
        SendValidateCodeErrorHandler(
            this,
            true
        ).invoke(result)
    }
}
