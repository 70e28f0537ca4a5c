package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R
import app.common.util.MoneyFormatter

/**
 * Build the "authorization successful" dialog.
 */
class PreAuthSuccessHandler(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val amount: Long,
    private val action: () -> Unit,
) : () -> Unit {
    private var paxModel: PaxEcrPayingModel? = null

    constructor(model: OrderBaseViewModel, paxModel: PaxEcrPayingModel, context: Context) :
        this(model, context, paxModel.requestTransactionAmount, paxModel.onSuccess) {
        this.paxModel = paxModel
    }

    /**
     * Same reset as on failure. The message is the pre-auth label, then ": ", then the formatted
     * amount. Its confirm only closes the dialog and runs action, with no new payment.
     */
    override fun invoke() {
        val paxModel = paxModel
        if (paxModel != null) {
            model.resetPayState()
            model.cancelCallback = null
            // 记录本次预授权金额
            model.barTabAmount.value = paxModel.requestTransactionAmount
            model.getPreAuthResultDialog().value = PreAuthResultDialogDataModel(
                isSuccess = true,
                title = StringUtils.getString(R.string.bar_tab_authorization_successful),
                content = "${context.getString(R.string.bar_tab_pre_auth_amount)}: ${
                    MoneyFormatter.formatMoney(
                        paxModel.requestTransactionAmount
                    )
                }",
                amount = paxModel.requestTransactionAmount,
                onConfirmButtonClick = PreAuthSuccessDismissAction(model, paxModel)
            )
            return
        }
        model.resetPayState()
        model.cancelCallback = null
        model.submitState.value = false
        model.getPreAuthResultDialog().value = PreAuthResultDialogDataModel(
            isSuccess = true,
            title = StringUtils.getString(R.string.bar_tab_authorization_successful),
            content = context.getString(R.string.bar_tab_pre_auth_amount) +
                ": " +
                MoneyFormatter.formatMoney(amount),
            amount = amount,
            onConfirmButtonClick = PreAuthDismissAction(
                model = model,
                action = action,
            ),
        )
    }
}
