/*
 * Success callbacks for pre-auth: each clears the view model's records and cancel callback and
 * shows a success dialog. The dialog message is the localized amount label, ": " and the amount
 * formatted by MoneyFormatter. PreAuthSuccessHandler reads the amount from a PaxEcrPayingModel,
 * stores it in barTabAmount, and defers paxModel.onSuccess to PreAuthSuccessDismissAction.
 * PreAuthAmountSuccessHandler uses a raw amount and action, resets submitState, and leaves
 * barTabAmount untouched.
 */
package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R
import app.common.util.MoneyFormatter

class PreAuthSuccessHandler(
    private val model: OrderBaseViewModel,
    private val paxModel: PaxEcrPayingModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        model.clearRecords()
        model.setCancelCallback(null)
        // 记录本次预授权金额
        model.barTabAmount.value = paxModel.requestTransactionAmount
        // The dialog carries the same requestTransactionAmount that was just stored, so
        // barTabAmount and the displayed amount agree.
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            success = true,
            title = StringUtils.getString(R.string.bar_tab_authorization_successful),
            message = "${context.getString(R.string.bar_tab_pre_auth_amount)}: ${
                MoneyFormatter.formatMoney(
                    paxModel.requestTransactionAmount
                )
            }",
            amountCents = paxModel.requestTransactionAmount,
            onConfirm = PreAuthSuccessDismissAction(model, paxModel)
        )
    }
}

/**
 * Build the "authorization successful" dialog.
 */
internal class PreAuthAmountSuccessHandler(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val amount: Long,
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        model.clearRecords()
        model.cancelCallback = null
        model.submitState.value = false
        // The action is not run here; it is handed to PreAuthDismissAction as the dialog's
        // onRetry.
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            isSuccess = true,
            title = StringUtils.getString(R.string.bar_tab_authorization_successful),
            message = context.getString(R.string.bar_tab_pre_auth_amount) +
                ": " +
                MoneyFormatter.formatMoney(amount),
            amount = amount,
            onRetry = PreAuthDismissAction(
                model = model,
                action = action,
            ),
        )
    }
}

/** The PreAuthSuccessHandler of the amount-and-action pre-auth paths (PreAuthAmountSuccessHandler). */
internal fun PreAuthSuccessHandler(model: OrderBaseViewModel, context: Context, amount: Long, action: () -> Unit): () -> Unit =
    PreAuthAmountSuccessHandler(model, context, amount, action)
