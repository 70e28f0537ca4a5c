/*
 * Callback that reports a missing ECR payment record. With flag set, it passes any stored PAX
 * exception to the view model, and otherwise it shows a different info message.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ToastHelper

private class EcrPaymentRecordCheck(val flag: Boolean, val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        if (flag) {
            val storedException = model.adyPaxException
            if (storedException == null) {
                ToastHelper.showInfoRes(com.fensaren.module_checkout.R.string.ecr_no_payment_record_found)
            } else {
                model.handlePaxException(errorRes = null, t = storedException)
            }
        } else {
            ToastHelper.showInfoRes(com.fensaren.module_checkout.R.string.ecr_no_payment_record_found1)
        }
    }
}
