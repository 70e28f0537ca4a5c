/*
 * Callable that replaces the bill's email receipt with a new empty model, blanks the bill's input
 * text, then shows the given message as a toast; the secondary constructor drops its extra Unit
 * argument.
 */
package com.fensaren.module_checkout.ui.view

import app.common.ui.ToastManager
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel

/** 清空待发送小票并提示用户。 */
internal class ResetBillWithMessageAction(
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
