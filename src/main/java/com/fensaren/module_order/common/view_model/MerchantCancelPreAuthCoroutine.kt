/*
 * Extension on OrderBaseViewModel that reports a merchant cancel of an offline pre-auth, then
 * refreshes dishes and the order detail. The work runs in viewModelScope, so it stops if the view
 * model is cleared.
 */
package com.fensaren.module_order.common.view_model

import androidx.lifecycle.viewModelScope
import app.common.util.ToastHelper
import com.fensaren.module_order.R
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException
import kotlinx.coroutines.launch

/**
 * 商家取消离线支付预授权：没有支付记录 id 时直接刷新；否则先以 "merchant_cancel" 上报，再刷新菜品与订单。
 *
 * 渠道交易已成功而取消被拒时只提示等待处理，不刷新。
 */
fun OrderBaseViewModel.runMerchantCancelPreAuthOfflinePayAndReset(payInfo: OrderBaseViewModel.OfflinePayInfo) {
    viewModelScope.launch {
        val id = payInfo.paymentRecordId
        // An empty paymentRecordId leaves nothing to report against, so only the refresh runs.
        if (id.isEmpty()) {
            refreshDishes()
            loadOrderDetail()
            return@launch
        }
        recordPayment(
            paymentRecordId = id,
            paymentChannel = payInfo.paymentChannel,
            actualPaymentChannel = payInfo.paymentSubChannel,
            causeDetail = "merchant_cancel"
        ).onFailure { err ->
            when (err) {
                is OfflinePayCancelRejectedChannelTxSucceededException -> {
                    ToastHelper.showErrorRes(R.string.offline_pay_channel_tx_succeeded_processing_wait_tips)
                    return@launch
                }
                else -> {}
            }
            // 其它异常：仍刷新菜品与订单。
            refreshDishes()
            loadOrderDetail()
            // Returning here keeps the refresh below from running a second time after a failed
            // report.
            return@launch
        }

        refreshDishes()
        loadOrderDetail()
    }
}
