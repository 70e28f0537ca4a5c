/*
 * A singleton error handler taking a throwable and a string resource id, which chooses between a
 * confirm dialog and an error message.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.module_checkout.R
import app.common.ui.CommonToastState
import app.common.ui.ConfirmDialogParams
import app.common.util.StringResUtils

// 回调：showError(e, msg)
object ShowErrorLambda : (Throwable, Int) -> Unit {
    
    override fun invoke(e: Throwable, msg: Int) {
        // For a repeated-phone error the msg id is ignored and the dialog text comes from fixed
        // resources.
        if (e is RepeatPhoneErrorException) {
            CommonToastState.showConfirmDialog(
                ConfirmDialogParams(
                    description = StringResUtils.getStringResource(R.string.cds_do_not_register_again),
                    confirmButtonText = StringResUtils.getStringResource(R.string.got_it),
                )
            )
        } else {
            // msg must be a valid string resource id, because it is resolved here.
            CommonToastState.showError(StringResUtils.getStringResource(msg))
        }
    }
}
