/*
 * Cancels a pending offline payment as a merchant cancel and resets the view model's offline-pay
 * state. The exception is a rejection saying the channel transaction already succeeded.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ToastHelper
import com.fensaren.module_checkout.R
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException

suspend fun merchantCancelOfflinePayCoroutine(
    params: BillViewModel.OfflinePayCancelParams,
    viewModel: BillViewModel
) {
    // An empty order id skips the remote call and resets directly.
    if (params.orderId.isEmpty()) {
        viewModel.resetOfflinePayState()
    } else {
        val cancelResult = viewModel.cancelOfflinePay(
            orderId = params.orderId,
            paymentId = params.paymentId,
            storeId = params.merchantId,
            reasonType = "merchant_cancel"
        )
        if (cancelResult.isSuccess) {
            viewModel.resetOfflinePayState()
        }
        cancelResult.exceptionOrNull()?.let { error ->
            if (error is OfflinePayCancelRejectedChannelTxSucceededException) {
                ToastHelper.showErrorRes(R.string.offline_pay_channel_tx_succeeded_processing_wait_tips)
                return
            }
            // Any other failure still resets the state.
            viewModel.resetOfflinePayState()
        }
    }
}
