/*
 * Calls the repository's fetchUserPage and wraps the reply as an ApiResult whose payload type is
 * Any, so callers only look at Success versus Error.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel

suspend fun ShopeeLoginViewModel.logoutRequest(): ApiResult<ShopeeBaseModel<Any>> {
    val response = getShopeeFoodRepository().fetchUserPage()
    // Wrap the response as Success or Error depending on its result
    return if (response is IBaseModel) {
        if (response.success()) ApiResult.Success(response)
        else ApiResult.Error(ApiError.Unknown, response.getErrorMsg(), null, response.getResultCode(), response)
    } else if (response == null) {
        // With no reply there is no model to ask for a code, so -1 is used as the result code.
        ApiResult.Error(ApiError.Unknown, "response is empty", null, -1, response)
    } else {
        ApiResult.Success(response)
    }
}
