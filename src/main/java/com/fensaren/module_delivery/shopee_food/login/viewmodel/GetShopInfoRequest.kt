/*
 * Fetches merchant info from the repository and converts it into an ApiResult, using the same
 * three-way check as the other request helpers in this package.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeMerchantInfoModel

suspend fun ShopeeLoginViewModel.getShopInfoRequest(): ApiResult<ShopeeBaseModel<ShopeeMerchantInfoModel>> {
    val response = getShopeeFoodRepository().fetchMerchantInfo()
    // Wrap the response as Success or Error depending on its result
    return if (response is IBaseModel) {
        // A model that reports failure becomes an Error that carries its own message and result
        // code, with the model itself attached for callers that need more.
        if (response.success()) ApiResult.Success(response)
        else ApiResult.Error(ApiError.Unknown, response.getErrorMsg(), null, response.getResultCode(), response)
    } else if (response == null) {
        ApiResult.Error(ApiError.Unknown, "response is empty", null, -1, response)
    } else {
        ApiResult.Success(response)
    }
}
