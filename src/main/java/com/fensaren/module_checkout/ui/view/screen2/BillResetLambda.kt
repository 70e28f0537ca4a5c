/*
 * Callback that clears the email receipt. It swaps in a fresh OrderSendEmailReceiptModel and
 * empties the input field, then shows message as both a ToastManager toast and a CommonToastState
 * success toast.
 */
package com.fensaren.module_checkout.ui.view.screen2

import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel

class BillResetLambda(private val model: BillViewModel, private val message: String) : () -> Unit {
    override fun invoke() {
        model.updateEmailReceipt(
            OrderSendEmailReceiptModel()
        )
        model.emailReceiptInput().value = ""
        ToastManager.showToast(message)
        CommonToastState.showSuccess(message)
    }
}
