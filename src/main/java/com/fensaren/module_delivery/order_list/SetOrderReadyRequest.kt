/*
 * Fetches an order's detail through SetOrderReadyDetailRequest inside the view model's
 * safeRequest, and reports any Error through a ShopeeRequestErrorHandler with showFullError set.
 * It then pushes a detail string to the Shopee repository, taken from the error's data, from a
 * reflection-built default, or from the success payload.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.module_common.ext.safeRequest
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_delivery.common.ext.ShopeeRequestErrorHandler
import com.fensaren.module_delivery.common.model.OrderIdModel

class SetOrderReadyRequest(
    private var orderListViewModel: DeliveryOrderListViewModel,
    private var platformOrderId: String
) {
    suspend operator fun invoke() {
        val errorHandler = ShopeeRequestErrorHandler(orderListViewModel, showFullError = true)
        val result = orderListViewModel.safeRequest {
            // The list view model fills both the generic ViewModel slot and the order-list slot.
            SetOrderReadyDetailRequest(orderListViewModel, orderListViewModel, platformOrderId).invoke()
        }

        val orderDetailString = if (result is ApiResult.Error) {
            // Reporting the error does not end the call; a detail string is still chosen and
            // pushed below.
            errorHandler.invoke(result)

            // With no error data, a value is built from the first String constructor that needs no
            // arguments. If no such constructor exists, a RuntimeException is thrown.
            if (result.data == null) {
                //use default data
                val constructor = String::class.constructors.firstOrNull { func ->
                    func.parameters.isEmpty() || func.parameters.all { kParameter -> kParameter.isOptional }
                } ?: throw RuntimeException("error model need all isOptional constructor or empty constructor")
                val errorModel: Any = constructor.callBy(emptyMap())
                if(errorModel is IBaseModel) {
                    errorModel.resultCode = result.errorCode
                    errorModel.errorMsg = result.errorMsg
                }
                errorModel as String
            } else {
                result.data as String
            }
        } else {
            (result as ApiResult.Success<String>).data
        }
        orderListViewModel.shopeeFoodRepository.pushShopeeFoodOrderDetail(
            orderModel = OrderIdModel(platformOrderId, 0, true),
            orderDetailRaw = orderDetailString
        )
    }
}
