/*
 * Starts an order cancel. If the order already has a third-party delivery id, a confirm dialog is
 * shown, and CancelOrderAction runs only when its positive button is pressed. Otherwise the same
 * three view model updates run at once. The negative button only dismisses the dialog without
 * changing anything.
 */
package com.fensaren.module_delivery.order_detail

import app.common.ui.CommonConfirmParams
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.module_delivery.R

internal fun cancelOrderCoroutine(viewModel: DeliveryOrderDetailViewModel, orderDetail: DeliveryOrderDetailModel) {
    // Missing delivery info, a null id or an empty id all count as no booking, so the cancel goes
    // ahead without a dialog.
    val deliveryId = orderDetail.third_party_delivery_info?.delivery_id
    // A third-party delivery is already booked: ask before cancelling
    if (!deliveryId.isNullOrEmpty()) {
        ToastManager.showDialog(
            CommonConfirmParams(
                title = StringResUtils.getStringResource(R.string.sms_tips_tishi),
                message = StringResUtils.getStringResource(R.string.cancel_order_already_delivery),
                positiveBtnText = StringResUtils.getStringResource(R.string.print_cancel_order),
                negativeBtnText = StringResUtils.getStringResource(R.string.continue_delivery),
                positiveCallback = CancelOrderAction(viewModel, orderDetail)
            )
        )
        return
    }
    viewModel.orderNo = orderDetail.orderId
    viewModel.statusTextState.value = ""
    viewModel.isPrinting = true
}
