/*
 * Fetches the detail for a platformOrderId passed in explicitly, unlike the refresh request, which
 * reads the id from the view model. SetOrderReadyRequest runs it inside safeRequest and uses the
 * result it returns.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class SetOrderReadyDetailRequest(
    private var requestViewModel: ViewModel,
    private var orderListViewModel: DeliveryOrderListViewModel,
    private var platformOrderId: String
) {
    suspend operator fun invoke(): ApiResult<*> {
        //1. real request
        val result =
            orderListViewModel.shopeeFoodRepository.getOrderDetail(platformOrderId)
        //2. map result to api
        fun Any?.toApiResult(): ApiResult<*> {
            return when (this) {
                is IBaseModel -> {
                    if (success()) ApiResult.Success(this)
                    else ApiResult.Error(
                        ApiError.Unknown, errorMsg,
                        errorCode = resultCode, data = this
                    )
                }
                // Null yields Error with code -1 and null data, which sends SetOrderReadyRequest
                // into its branch that builds a default value.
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
