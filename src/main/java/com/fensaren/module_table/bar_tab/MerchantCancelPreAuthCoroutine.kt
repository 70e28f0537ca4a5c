/*
 * Cancels an offline pre-authorised payment through the view model, then clears the pending action
 * and refreshes pending state. The pending action is kept only when the cancel fails because the
 * payment channel reports the transaction already succeeded.
 */
package com.fensaren.module_table.bar_tab

import app.common.util.ToastHelper
import com.fensaren.module_table.R
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException

class MerchantCancelPreAuthCoroutine(
    private val offlinePayInfo: BarTabListViewModel.OfflinePayInfo,
    private val viewModel: BarTabListViewModel,
) {
    suspend fun run() {
        // With no payment record id there is nothing to cancel, so the request is skipped and
        // pending state is cleared directly.
        if (offlinePayInfo.paymentRecordId.isEmpty()) {
            viewModel.clearPendingAction()
            viewModel.refreshPendingState()
            return
        }
        
        val result = viewModel.cancelOfflinePay(
            paymentRecordId = offlinePayInfo.paymentRecordId,
            paymentChannel = offlinePayInfo.paymentChannel,
            paymentSubChannel = offlinePayInfo.paymentSubChannel,
            cancelReason = "merchant_cancel"
        )
        result.fold(
            onSuccess = {
                viewModel.clearPendingAction()
                viewModel.refreshPendingState()
            },
            onFailure = { error ->
                if (error is OfflinePayCancelRejectedChannelTxSucceededException) {
                    // The pending action stays in place and only a wait message is shown; any
                    // other failure clears it just as a success does.
                    ToastHelper.showErrorRes(R.string.offline_pay_channel_tx_succeeded_processing_wait_tips)
                } else {
                    viewModel.clearPendingAction()
                    viewModel.refreshPendingState()
                }
            }
        )
    }
}
