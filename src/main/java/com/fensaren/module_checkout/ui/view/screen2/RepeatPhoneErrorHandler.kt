/*
 * Maps a Throwable to UI feedback. A RepeatPhoneErrorException opens a confirm dialog with the
 * do-not-register-again text, a got-it button and no close control. Any other error shows an error
 * toast.
 */
package com.fensaren.module_checkout.ui.view.screen2

import app.common.ui.CommonToastState
import app.common.ui.ConfirmDialogParams
import app.common.util.StringResUtils
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.module_checkout.R

val RepeatPhoneErrorHandler: (Throwable, Int) -> Unit = { err, errorCodeStringResource ->
    if (err is RepeatPhoneErrorException) {
        CommonToastState.showConfirmDialog(
            ConfirmDialogParams(
                description = StringResUtils.getStringResource(R.string.cds_do_not_register_again),
                confirmButtonText = StringResUtils.getStringResource(R.string.got_it),
                showClose = false
            )
        )
    } else {
        // The Int argument is a string resource id and is read only on this branch; a repeat-phone
        // error ignores it.
        CommonToastState.showError(StringResUtils.getStringResource(errorCodeStringResource))
    }
}
