/*
 * Turns a failed charge into a failure dialog whose confirm button retries the same charge. Used
 * as a (Throwable) -> Unit error callback, invoke does four things. It clears the view model's
 * records and cancel callback. It sets submitState back to false. It then publishes a
 * PreAuthResultDialogDataModel. Every order, customer and payment field held here is passed
 * unchanged to DismissAndRetryChargeAction, so a retry replays the original request.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R

class ChargeFailureHandler(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val amountCents: Long,
    private val orderUuid: String,
    private val orderId: String,
    private val orderSn: String,
    private val serviceId: String,
    private val serviceNumber: String,
    private val customerUuid: String,
    private val customerName: String,
    private val customerPhone: String,
    private val paymentMethodUuid: String,
    private val cashReceived: String,
    private val changeAmount: String,
    private val onSuccess: () -> Unit
) : (Throwable) -> Unit {
    /**
     * The error is not read, so the dialog always shows the generic failure text, whatever went
     * wrong.
     */
    override fun invoke(error: Throwable) {
        model.clearRecords()
        model.setCancelCallback(null)
        model.submitState.value = false
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            success = false,
            title = StringUtils.getString(R.string.bar_tab_authorization_failed),
            message = context.getString(R.string.common_fail),
            amountCents = amountCents,
            onConfirm = DismissAndRetryChargeAction(
                model, context, orderUuid, orderId, orderSn, serviceId, serviceNumber,
                customerUuid, customerName, customerPhone, amountCents,
                paymentMethodUuid, cashReceived, changeAmount, onSuccess
            )
        )
    }
}
