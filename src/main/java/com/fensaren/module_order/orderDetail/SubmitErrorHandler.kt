/*
 * Decides how a failed payment submission is shown. A repeated-phone error opens a confirm dialog
 * that offers to log in with that number. Any other error shows an error toast. Both cancelling
 * and dismissing the dialog run the form-clearing callback supplied by the caller.
 */
package com.fensaren.module_order.orderDetail

import app.common.ui.CommonToastState
import app.common.ui.ConfirmDialogParams
import app.common.util.StringResUtils
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_order.R

/**
 * 提交错误处理（由 [FormSubmitLambda] 使用）：手机号已注册时弹出确认框，其他错误显示提示。
 */
class SubmitErrorHandler(
    private val phone: String,
    private val activity: OrderDetailActivity,
    private val clearFormAndWarn: () -> Unit,
) : (Throwable, Int) -> Unit {
    /**
     * error is a string resource id, and it is used only by the toast branch. The exception's own
     * message is never shown.
     */
    override fun invoke(e: Throwable, error: Int) {
        if (e is RepeatPhoneErrorException) {
            CommonToastState.showConfirmDialog(
                ConfirmDialogParams(
                    description = phone,
                    secondaryDescription = StringResUtils.getStringResource(R.string.cds_already_register_tip),
                    buttonArrangement = Screen2TinyButtonArrangement.Horizontal,
                    onConfirm = RepeatPhoneDialogAction(activity, phone),
                    onCancel = DismissAction(clearFormAndWarn),
                    onDismissRequest = CancelAction(clearFormAndWarn),
                )
            )
        } else {
            CommonToastState.showError(StringResUtils.getStringResource(error))
        }
    }
}
