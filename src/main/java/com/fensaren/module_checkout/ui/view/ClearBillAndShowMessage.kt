/*
 * Callable that resets the bill's email receipt to a new empty model, clears the bill's input
 * text, then shows the given message as a toast; the secondary constructor's extra Unit argument
 * is ignored.
 */
package com.fensaren.module_checkout.ui.view

import app.common.ui.ToastManager
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel

internal class ClearBillAndShowMessage(
    private val bill: BillViewModel,
    private val message: String
) : () -> Unit {
    /** The page's call with its own argument names. */
    constructor(billVM: BillViewModel, message: String, @Suppress("UNUSED_PARAMETER") named: Unit = Unit) : this(billVM, message)

    override fun invoke() {
        bill.setOrderSendEmailReceipt(OrderSendEmailReceiptModel())
        bill.inputText.value = ""
        ToastManager.showToast(message)
    }
}
