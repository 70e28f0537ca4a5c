package com.fensaren.module_order.common.view_model

import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R

/**
 * Pre-auth failure callback. It shows a failed dialog whose confirm button retries: with a PAX
 * paying model it retries with the same paying model; otherwise it restarts the delayed payment
 * with the same amount and action.
 */
class PreAuthFailureHandler(
    private val model: OrderBaseViewModel,
    private val context: Context,
    private val amount: Long,
    private val action: () -> Unit,
) : (Throwable) -> Unit {
    private var paxModel: PaxEcrPayingModel? = null

    constructor(model: OrderBaseViewModel, paxModel: PaxEcrPayingModel, context: Context) :
        this(model, context, paxModel.requestTransactionAmount, paxModel.onSuccess) {
        this.paxModel = paxModel
    }

    /**
     * Clears records, the cancel callback and the submit flag before showing the dialog. Retry
     * then starts from a reset state with the same amount and action.
     */
    override fun invoke(throwable: Throwable) {
        val paxModel = paxModel
        if (paxModel != null) {
            // Records and the cancel callback are cleared before the retry dialog appears.
            model.resetPayState()
            model.cancelCallback = null
            model.getPreAuthResultDialog().value = PreAuthResultDialogDataModel(
                isSuccess = false,
                title = StringUtils.getString(R.string.bar_tab_authorization_failed),
                content = StringUtils.getString(R.string.common_fail),
                amount = paxModel.requestTransactionAmount,
                onConfirmButtonClick = PreAuthRetryAction(model, context, paxModel)
            )
            return
        }
        model.resetPayState()
        model.cancelCallback = null
        model.submitState.value = false
        model.getPreAuthResultDialog().value = PreAuthResultDialogDataModel(
            isSuccess = false,
            title = StringUtils.getString(R.string.bar_tab_authorization_failed),
            content = context.getString(R.string.common_fail),
            amount = amount,
            onConfirmButtonClick = PreAuthRetryAction(
                model = model,
                context = context,
                action = action,
                amount = amount,
            ),
        )
    }
}
