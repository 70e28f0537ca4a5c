package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R

/**
 * Build the "authorization failed" dialog.
 */
internal class PreAuthFailureHandler(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val amount: Long,
    private val action: () -> Unit,
) : (Throwable) -> Unit {
    /**
     * Clears records, the cancel callback and the submit flag before showing the dialog. Retry
     * then starts from a reset state with the same amount and action.
     */
    override fun invoke(throwable: Throwable) {
        model.clearRecords()
        model.cancelCallback = null
        model.submitState.value = false
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            isSuccess = false,
            title = StringUtils.getString(R.string.bar_tab_authorization_failed),
            message = context.getString(R.string.common_fail),
            amount = amount,
            onRetry = PreAuthRetryAction(
                model = model,
                context = context,
                action = action,
                amount = amount,
            ),
        )
    }
}
