/*
 * A callback that clears the email receipt state by setting a fresh OrderSendEmailReceiptModel and
 * emptying the email input. It then shows the given message through ToastManager and also as a
 * success toast.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel
import app.common.ui.CommonToastState
import app.common.ui.ToastManager

private class ResetAndNavigateAction(
  private val model: BillViewModel,
  private val message: String
) : Function0<Unit> {
  public override fun invoke() {
    model.setEmailReceiptModel(OrderSendEmailReceiptModel())
    model.emailInputState().value = ""
    ToastManager.showMessage(message)
    CommonToastState.showSuccess(message)
  }
}
