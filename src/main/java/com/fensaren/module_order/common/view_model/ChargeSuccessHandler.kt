/*
 * Success callback for a charge. It resets the view model's records, cancel callback and submit
 * flag, and stores the charged amount in barTabAmount. It then shows a success dialog whose
 * confirm step is ChargeSuccessDismissAction, so onSuccess runs only after the user closes the
 * dialog.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R
import app.common.util.MoneyFormatter

class ChargeSuccessHandler(
    private val model: OrderBaseViewModel,
    private val amountCents: Long,
    private val context: Context,
    private val onSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        model.clearRecords()
        model.setCancelCallback(null)
        model.submitState.value = false
        model.barTabAmount.value = amountCents
        // The message joins the localized amount label and MoneyFormatter's rendering of
        // amountCents with ": ".
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            success = true,
            title = StringUtils.getString(R.string.bar_tab_authorization_successful),
            message = "${context.getString(R.string.bar_tab_pre_auth_amount)}: ${
                MoneyFormatter.formatMoney(amountCents)
            }",
            amountCents = amountCents,
            onConfirm = ChargeSuccessDismissAction(model, onSuccess)
        )
    }
}
