/*
 * Fetches a login nonce for an OTP token through the view model's repository and wraps the reply
 * in an ApiResult. An unsuccessful base model becomes an error that keeps the model's message and
 * result code.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel

/**
 * 获取随机数
 */
suspend fun startValidateLoginRequest(viewModel: ShopeeLoginViewModel, otpToken: String): ApiResult<ShopeeBaseModel<LoginUserNonceModel>> {
    val response = viewModel.shopeeFoodRepository.fetchLoginNonce(otpToken)
    // A base model carries its own success flag; anything else only fails when missing
    return if (response is IBaseModel) {
        if (response.success()) {
            ApiResult.Success(response)
        } else {
            // The error still carries the whole response, so callers can read its other fields.
            ApiResult.Error(ApiError.Unknown, response.errorMsg, null, response.resultCode, response)
        }
    } else if (response == null) {
        // A missing response has no server result code, so -1 stands in its place.
        ApiResult.Error(ApiError.Unknown, "response is empty", null, -1, response)
    } else {
        ApiResult.Success(response)
    }
}
