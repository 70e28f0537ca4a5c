/*
 * Callback that clears the email receipt state and reports it. It resets the receipt to a fresh
 * OrderSendEmailReceiptModel and empties the input, then shows message as a plain toast and a
 * success toast.
 */
package com.fensaren.module_checkout.ui.view.screen2

import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel

class ResetBillInputLambda(private val model: BillViewModel, private val message: String) : () -> Unit {
    override fun invoke() {
        model.updateEmailReceipt(
            OrderSendEmailReceiptModel()
        )
        model.emailReceiptInput().value = ""
        ToastManager.showToast(message)
        CommonToastState.showSuccess(message)
    }
}
