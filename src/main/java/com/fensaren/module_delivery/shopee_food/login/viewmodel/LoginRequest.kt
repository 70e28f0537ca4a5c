/*
 * Sends the account and password through the repository's login call and wraps the reply as an
 * ApiResult holding BaseModel<LoginSuccessModel>.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.shopee_food.login.model.LoginSuccessModel

suspend fun ShopeeLoginViewModel.loginRequest(account: String, password: String): ApiResult<BaseModel<LoginSuccessModel>> {
    val response = getShopeeFoodRepository().login(account, password)
    // Wrap the response as Success or Error depending on its result
    return if (response is IBaseModel) {
        if (response.success()) ApiResult.Success(response)
        else ApiResult.Error(ApiError.Unknown, response.getErrorMsg(), null, response.getResultCode(), response)
    } else if (response == null) {
        ApiResult.Error(ApiError.Unknown, "response is empty", null, -1, response)
    } else {
        // A non-null reply that does not implement IBaseModel cannot report failure, so it is
        // treated as Success as it is.
        ApiResult.Success(response)
    }
}
