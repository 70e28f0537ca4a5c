/*
 * Submits the login's post data as a JSON request and wraps the response in an ApiResult. A base
 * model is judged by its own success flag, a null response becomes an Error with code -1, and any
 * other value is a success. The result is returned to the caller as is.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.ext.safeRequest
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel

internal suspend fun ShopeeLoginViewModel.requestUserInfoResult(
    model: LoginSuccessModel
) = safeRequest {
    val responseData =
        shopeeFoodRepository.submitJsonRequest(
            model.post_data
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
        // The error is reported without a toast, but it is still returned so the caller can react
        // to it.
        RequestUserInfoErrorHandler(this, false).invoke(result)
    }
}
