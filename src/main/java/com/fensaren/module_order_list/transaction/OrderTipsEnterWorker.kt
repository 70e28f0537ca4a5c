/*
 * Records a tip against one transaction. For the two PAX pay channels it first runs the PAX
 * adjustment, and links the payment to the transaction through the checkout repository only when
 * that adjustment succeeds. A loading message stays up until a result branch hides it and shows
 * its own toast.
 */
package com.fensaren.module_order_list.transaction

import android.content.Context
import com.fensaren.data.order.model.transaction.OrderTransactionDetailModel
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.module_common.ui.view.CommonToastSize
import com.fensaren.module_order_list.R
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils

/**
 * 显示 Loading；PAX 渠道先执行 pax 调整，成功后再将小费关联到该笔交易，成功时提示并回调。
 */
suspend fun TransactionTipsViewModel.enterTips(
    detail: OrderTransactionDetailModel,
    context: Context,
    paySiEnterTransactionId: Long,
    onAfterPaxAdjustSuccess: () -> Unit,
) {
    ToastManager.showMessage(StringResUtils.getStringResource(R.string.common_loading))

    // Any other channel skips the adjustment and goes straight to linking the tip.
    if (detail.pay_channel == "payments_hub" ||
        detail.pay_channel == "pax_store"
    ) {
        val paxAdjustResult = paxAdjustEntry(
            context,
            paySiEnterTransactionId,
            detail
        )
        // A failed adjustment returns here, so the tip is never linked and the callback never
        // runs.
        if (paxAdjustResult.isFailure) {
            ToastManager.hide()
            val paxError = paxAdjustResult.exceptionOrNull()
            // Shows the PaxException's own message when it has one, else the generic failure text.
            if (paxError is PaxException) {
                ToastManager.showToast(
                    text = paxError.msg ?: StringResUtils.getStringResource(R.string.common_fail),
                    iconType = R.drawable.ic_toast_error,
                    size = CommonToastSize.LARGE,
                )
            } else {
                ToastManager.showToast(
                    text = StringResUtils.getStringResource(R.string.common_fail),
                    iconType = R.drawable.ic_toast_error,
                    size = CommonToastSize.LARGE
                )
            }
            return
        }
    }

    // paySiEnterTransactionId is sent as paymentId and detail.id as transactionId.
    val result = checkoutRepository.orderTipsEnterWithTransaction(
        paymentId = paySiEnterTransactionId,
        transactionId = detail.id,
        shopId = ShopUtil.getShopId2(shopRepository),
    )

    result.onSuccess {
        ToastManager.hide()
        ToastManager.showSuccess(StringResUtils.getStringResource(R.string.tip_entered))
        // Runs only once the tip is linked, for PAX and other channels alike.
        onAfterPaxAdjustSuccess()
    }.onFailure {
        ToastManager.hide()
        ToastManager.showToast(
            text = StringResUtils.getStringResource(R.string.common_fail),
            iconType = R.drawable.ic_toast_error,
            size = CommonToastSize.LARGE
        )
    }
}
