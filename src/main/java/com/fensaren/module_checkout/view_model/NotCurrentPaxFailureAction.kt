/*
 * Callback that writes an exception log entry for a bill paid on another PAX device and then
 * unlocks that bill through the view model.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOrderModel
import app.log.LogUtils

private class NotCurrentPaxFailureAction(
    private val order: BillOrderModel,
    private val viewModel: BillViewModel,
) : () -> Unit {
    override fun invoke() {
        // The order ID and payingInfo are read through the nullable bill, so they are logged as
        // null when bill is null; the call stack is captured here.
        LogUtils.writeLog(
            "Exception",
            mapOf(
                "func" to "handlePayingBillNotCurrentPax",
                "msg" to "unlock Bill paid on other pax",
                "orderId" to order.bill?.order_id,
                "billId" to order.billId,
                "sn" to viewModel.deviceInfo().deviceSn,
                "payingInfo" to order.bill?.payingInfo,
                "stackTrace" to LogUtils.buildCallStack()
            )
        )
        viewModel.unlockBill(order)
    }
}
