/*
 * Retry step of the charge-failure dialog. It keeps every field of the failed request, clears the
 * dialog, then calls placeOrderAndNotify with those same values. ChargeFailureHandler passes the
 * constructor arguments by position, so the parameter order here must stay in step with that call.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context

class DismissAndRetryChargeAction(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val orderUuid: String,
    private val orderId: String,
    private val orderSn: String,
    private val serviceId: String,
    private val serviceNumber: String,
    private val customerUuid: String,
    private val customerName: String,
    private val customerPhone: String,
    private val amountCents: Long,
    private val paymentMethodUuid: String,
    private val cashReceived: String,
    private val changeAmount: String,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        // Arguments are passed by name, so the many same-typed String values cannot be swapped by
        // position; amountCents goes in as barTabAmountCents.
        model.placeOrderAndNotify(
            context = context,
            orderUuid = orderUuid,
            orderId = orderId,
            orderSn = orderSn,
            serviceId = serviceId,
            serviceNumber = serviceNumber,
            customerUuid = customerUuid,
            customerName = customerName,
            customerPhone = customerPhone,
            barTabAmountCents = amountCents,
            paymentMethodUuid = paymentMethodUuid,
            cashReceived = cashReceived,
            changeAmount = changeAmount,
            onSuccess = onSuccess
        )
    }
}
