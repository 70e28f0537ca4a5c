/*
 * Asks the repository to verify the phone and turns the raw response into a success or error
 * result. On success it sends a validation code through the first available channel. An error goes
 * to the shared error handler with a toast and is then turned into a model. Both branches
 * therefore yield one model whose success check decides the next step. A failed check sets the
 * load state to Error instead of sending a code.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import com.fensaren.module_common.ext.handleRequestError
import com.fensaren.module_common.ext.safeRequest
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.net.ApiError
import com.fensaren.module_delivery.shopee_food.login.model.LoginUserNonceModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeeBaseModel
import com.fensaren.module_delivery.shopee_food.login.model.ShopeePhoneModel

internal suspend fun ShopeeLoginViewModel.requestPhoneAndSendCode(
    model: LoginUserNonceModel
) {
    when (val result = safeRequest {
        val responseData =
            shopeeFoodRepository.requestPhoneVerification(
                model.phone,
                model.av_token,
                50001
            )
        // A base model carries its own success flag, so a failed flag becomes an Error that keeps
        // the result code, message and response body.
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
            // Any other response type counts as success when it is non-null, while null becomes an
            // Error with code -1.
            if (responseData == null) {
                ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = responseData)
            } else {
                ApiResult.Success(responseData)
            }
        }
    }) {
        is ApiResult.Error -> {
            handleRequestError(showToast = true, result)
            // Without response data, build an empty model through a constructor that needs no arguments
            val errorModel = result.data ?: run {
                // A constructor whose parameters all have defaults is required; if there is none,
                // this throws instead of returning a model.
                val constructor = ShopeeBaseModel::class.constructors.firstOrNull {
                    it.parameters.all { p -> p.isOptional }
                } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                val r = constructor.callBy(emptyMap())
                if (r is IBaseModel) {
                    r.resultCode = result.errorCode
                    r.errorMsg = result.errorMsg
                }
                r
            }
            @Suppress("UNCHECKED_CAST")
            errorModel as ShopeeBaseModel<ShopeePhoneModel>
        }

        is ApiResult.Success<ShopeeBaseModel<ShopeePhoneModel>> -> result.data ?: ShopeeBaseModel()
    }.apply {
        if (this.success()) {
            // Only the first channel of a non-empty list is used. An empty or missing list sends
            // nothing and leaves the load state unchanged.
            this.data?.available_channel_list?.takeIf { it.isNotEmpty() }?.let { list ->
                callSendValidateCode(list[0], model)
            }
        } else {
            this@requestPhoneAndSendCode.updateLoadState(LoadState.Error)
        }
    }
}
