/*
 * Marks an order ready through goFoodRepository, passing isDelivery along, and maps the response
 * to an ApiResult.
 */
package com.fensaren.module_delivery.order_list

import androidx.lifecycle.ViewModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

class SetOrderReadyGoFoodRequest(
    private var requestViewModel: ViewModel,
    private var orderListViewModel: DeliveryOrderListViewModel,
    private var platformOrderId: String,
    private var isDelivery: Boolean
) {
    suspend operator fun invoke(): ApiResult<*> {
        //1. real request
        val result: Any =  orderListViewModel.goFoodRepository.readyOrder(platformOrderId, isDelivery)
        // Here result is a non-null Any, so there is no null branch. Any value that is not an
        // IBaseModel, such as a plain string, counts as Success.
        return  when (result) {
            is IBaseModel -> {
                if (result.success()) ApiResult.Success(result)
                else ApiResult.Error(ApiError.Unknown, result.errorMsg, errorCode = result.resultCode, data = result)
            }
            else -> ApiResult.Success(result)
        }
    }
}
