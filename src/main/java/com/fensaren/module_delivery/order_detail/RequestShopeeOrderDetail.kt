/*
 * Fetches an order's detail by its platform order id and wraps the response in an ApiResult.
 */
package com.fensaren.module_delivery.order_detail

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_common.model.ApiResult
import com.fensaren.module_common.model.IBaseModel
import com.fensaren.module_common.net.ApiError

internal suspend fun requestShopeeOrderDetail(viewModel: DeliveryOrderDetailViewModel, orderDetail: DeliveryOrderDetailModel): ApiResult<*> {
    return (viewModel.shopeeFoodRepository
                    .getOrderDetail(orderDetail.platformOrderId) as Any?)
                    .run {
                        // An IBaseModel becomes Success when success() is true, and otherwise
                        // Error with its message and result code. Any other non-null response
                        // becomes Success, and null becomes Error with code -1 and "response is
                        // empty".
                        if (this is IBaseModel) if (this.success()) ApiResult.Success(data = this) else ApiResult.Error(
                            ApiError.Unknown,
                            errorMsg = this.errorMsg,
                            errorCode = this.resultCode,
                            data = this
                        ) else this?.let { ApiResult.Success(data = it) } ?: ApiResult.Error(
                            ApiError.Unknown,
                            errorMsg = "response is empty",
                            errorCode = -1,
                            data = null
                        )
                    }
}
