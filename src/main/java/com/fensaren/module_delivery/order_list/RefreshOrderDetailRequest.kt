/*
 * Fetches the detail of the order whose id the list view model currently holds in platformOrderId,
 * and wraps the raw response in an ApiResult.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class RefreshOrderDetailRequest(
    private var requestViewModel: ViewModel,
    private var orderListViewModel: DeliveryOrderListViewModel
) {
    suspend operator fun invoke(): ApiResult<*> {
        //1. real request
        val result =
            orderListViewModel.shopeeFoodRepository.getOrderDetail(orderListViewModel.platformOrderId)

        //2. map result to api
        fun Any?.toApiResult(): ApiResult<*> {
            // A model that reports success, or any value that is not an IBaseModel, becomes
            // Success. A failing model becomes Error with its own message and resultCode, and null
            // becomes Error with code -1.
            return when (this) {
                is IBaseModel -> {
                    if (success()) ApiResult.Success(this)
                    else ApiResult.Error(ApiError.Unknown, errorMsg, errorCode = resultCode, data = this)
                }
                null -> ApiResult.Error(ApiError.Unknown, "response is empty", errorCode = -1, data = this)
                else -> ApiResult.Success(this)
            }
        }
        return result.toApiResult()
    }
}
