/*
 * Submits the entered code to the repository's verifyOtp call and returns the outcome as an
 * ApiResult wrapping ShopeeBaseModel<ShopeeValidateModel>.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeValidateModel

suspend fun ShopeeLoginViewModel.loginWithValidateCodeRequest(validateCode: String): ApiResult<ShopeeBaseModel<ShopeeValidateModel>> {
    val response = getShopeeFoodRepository().verifyOtp(validateCode)
    // Wrap the response as Success or Error depending on its result
    return if (response is IBaseModel) {
        // success() picks the branch; for example, a failing reply with result code 5 yields
        // Error(Unknown, its message, null, 5, reply).
        if (response.success()) ApiResult.Success(response)
        else ApiResult.Error(ApiError.Unknown, response.getErrorMsg(), null, response.getResultCode(), response)
    } else if (response == null) {
        ApiResult.Error(ApiError.Unknown, "response is empty", null, -1, response)
    } else {
        ApiResult.Success(response)
    }
}
