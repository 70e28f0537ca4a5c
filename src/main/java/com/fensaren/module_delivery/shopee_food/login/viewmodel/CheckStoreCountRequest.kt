/*
 * Asks the repository for the store count and turns the reply into an ApiResult, so callers on
 * ShopeeLoginViewModel branch on Success or Error instead of checking the raw response.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeShopModel

suspend fun ShopeeLoginViewModel.checkStoreCountRequest(): ApiResult<ShopeeBaseModel<ShopeeShopModel>> {
    val response = getShopeeFoodRepository().fetchStoreCount()
    // Wrap the response as Success or Error depending on its result
    return if (response is IBaseModel) {
        if (response.success()) ApiResult.Success(response)
        else ApiResult.Error(ApiError.Unknown, response.getErrorMsg(), null, response.getResultCode(), response)
    } else if (response == null) {
        // A null reply becomes an Error with result code -1 and a fixed message, and the null
        // response is still passed along as the last argument.
        ApiResult.Error(ApiError.Unknown, "response is empty", null, -1, response)
    } else {
        ApiResult.Success(response)
    }
}
