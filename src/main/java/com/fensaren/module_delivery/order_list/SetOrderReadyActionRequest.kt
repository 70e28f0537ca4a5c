/*
 * Requests the order action for a given platformOrderId from shopeeFoodRepository and turns the
 * response into an ApiResult, so callers only branch on Success or Error.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class SetOrderReadyActionRequest(
    private val requestViewModel: ViewModel,
    private val orderListViewModel: DeliveryOrderListViewModel,
    private val platformOrderId: String
) {
    suspend operator fun invoke(): ApiResult<*> {
        //1. real request
        val result =
            orderListViewModel.shopeeFoodRepository.fetchOrderAction(platformOrderId)
        //2. map result to api
        fun Any?.toApiResult(): ApiResult<*> {
            // An IBaseModel is judged by success(). On failure its errorMsg and resultCode go into
            // the Error, and the model is kept as data for the caller.
            return when (this) {
                is IBaseModel -> {
                    if (success()) ApiResult.Success(this)
                    else ApiResult.Error(
                        ApiError.Unknown, errorMsg,
                        errorCode = resultCode, data = this
                    )
                }
                // A missing response has no code of its own, so -1 is used and data stays null.
                null -> ApiResult.Error(
                    ApiError.Unknown, "response is empty",
                    errorCode = -1, data = this
                )
                else -> ApiResult.Success(this)
            }
        }
        return result.toApiResult()
    }
}
