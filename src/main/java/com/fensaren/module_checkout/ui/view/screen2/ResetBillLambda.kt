/*
 * A no-argument callback that returns the bill screen's email receipt and phone input to their
 * empty state, then reports the given message.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.OrderSendEmailReceiptModel
import app.common.ui.CommonToastState
import app.common.ui.ToastManager

// 回调：清理邮件小票与电话号码输入状态，并提示消息
class ResetBillLambda(
    private val model: BillViewModel,
    private val message: String
) : () -> Unit {
    
    override fun invoke() {
        //清理邮件任务
        model.updateEmailReceipt(OrderSendEmailReceiptModel())
        
        //清理电话号码输入
        model.phoneInput.value = ""
        
        //弹窗
        ToastManager.showToast(message)
        // The same message goes both to the plain toast above and to the shared success state.
        CommonToastState.showSuccess(message)
    }
}
