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
