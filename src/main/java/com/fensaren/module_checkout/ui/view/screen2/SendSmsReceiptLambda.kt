/*
 * Shows the sms_receipt_sent toast on every call, then branches on the SMS receipt form. A changed
 * phone number opens the save-phone dialog; a matching number resets the SMS receipt model and
 * shows a success toast.
 */
package com.fensaren.module_checkout.ui.view.screen2

import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

class SendSmsReceiptLambda(private val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        ToastManager.showToast(StringResUtils.getStringResource(R.string.sms_receipt_sent))
        // Entered number differs from the customer's: ask before resetting the SMS receipt
        if(model.smsReceiptForm().customer_phone != model.smsReceiptForm().phone_number.value){
            // The form is left as is here; only the dialog flag changes.
            model.savePhoneDialogShown().value = true
        }else{
            // On this branch the success toast follows the plain toast, so both appear.
            model.updateSmsReceipt(
                OrderSendSmsReceiptModel()
            )
            CommonToastState.showSuccess(
                StringResUtils.getStringResource(R.string.sms_receipt_sent)
            )
        }
    }
}
