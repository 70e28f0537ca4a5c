/*
 * Confirm-dialog callback that starts a cancel by storing the order id in the view model, clearing
 * the status text and setting isPrinting to true.
 */
package com.fensaren.module_delivery.order_detail

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel

internal class CancelOrderAction(
    private val viewModel: DeliveryOrderDetailViewModel,
    private val orderDetail: DeliveryOrderDetailModel
) : Function0<kotlin.Unit> {
    override fun invoke() {
        viewModel.orderNo = orderDetail.orderId
        viewModel.statusTextState.value = ""
        viewModel.isPrinting = true
    }
}
