package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.order.model.detail_v2.OrderSendSmsReceiptModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import app.common.ui.CommonToastState
import app.common.ui.ToastManager
import app.common.util.StringResUtils

// 回调：短信小票发送后的提示与电话号码确认
class SmsReceiptLambda(
    private val model: BillViewModel,
) : () -> Unit {
    
    /**
     * Runs after the receipt was sent. The sent toast always shows first; when the entered number
     * differs from the customer's, this only sets phoneConfirmNeeded, otherwise it resets the receipt.
     */
    override fun invoke() {
        ToastManager.showToast(StringResUtils.getStringResource(R.string.sms_receipt_sent))
        
        //电话号码和客人的不一样时，需要弹窗二次确认
        if (model.billDetail.customer_phone != model.billDetail.phone_number.value) {
            //弹窗
            model.phoneConfirmNeeded.value = true
        } else {
            //已发送，重置短信小票
            model.updateSmsReceipt(OrderSendSmsReceiptModel())
            CommonToastState.showSuccess(
                StringResUtils.getStringResource(R.string.sms_receipt_sent)
            )
        }
        
    }
}
