package com.fensaren.module_checkout.ui.view

import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import app.common.util.StringResUtils
import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

class SmsReceiptLambda(private val billModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        ToastManager.showToast(StringResUtils.getStringResource(R.string.sms_receipt_sent))
        // Runs after the receipt was sent; a customer phone that differs from the order's phone
        // opens the phone dialog.
        val customerPhone = billModel.billDetail.customer_phone
        val orderPhone = billModel.billDetail.phone_number.value
        if (customerPhone != orderPhone) {
            billModel.showPhoneDialog.value = true
        } else {
            // When the two numbers match, resets the receipt to a default OrderSendSmsReceiptModel
            // and shows a success toast.
            billModel.updateSmsReceipt(OrderSendSmsReceiptModel())
            CommonToastState.showSuccess(StringResUtils.getStringResource(R.string.sms_receipt_sent))
        }
    }
}
