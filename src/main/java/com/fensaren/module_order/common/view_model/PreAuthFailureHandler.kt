package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R

/**
 * Pre-auth failure callback. It shows a failed dialog whose confirm button retries with the same
 * paying model.
 */
class PreAuthFailureHandler(
    private val model: OrderBaseViewModel,
    private val paxModel: PaxEcrPayingModel,
    private val context: Context
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Records and the cancel callback are cleared before the retry dialog appears.
        model.clearRecords()
        model.setCancelCallback(null)
        model.preAuthResultDialog.value = PreAuthResultDialogDataModel(
            success = false,
            title = StringUtils.getString(R.string.bar_tab_authorization_failed),
            message = StringUtils.getString(R.string.common_fail),
            amountCents = paxModel.requestTransactionAmount,
            onConfirm = PreAuthRetryAction(model, context, paxModel)
        )
    }
}
