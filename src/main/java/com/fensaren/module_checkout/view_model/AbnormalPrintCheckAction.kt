/*
 * Callback that raises the view model's abnormal-print alert when the pre-checkout is flagged
 * abnormal and either shared flag is set; the String argument is ignored.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.online_pay.model.PreCheckoutModel
import kotlin.jvm.internal.Ref

internal class AbnormalPrintCheckAction(private val preCheckoutModel: PreCheckoutModel, private val secondFlag: Ref.BooleanRef, private val isDineIn: Ref.BooleanRef, private val viewModel: BillViewModel) : (String) -> Unit {
    override fun invoke(it: String) {
        if (this.preCheckoutModel.is_abnormal && (this.secondFlag.element || this.isDineIn.element)) {
            this.viewModel.abnormalPrintAlert().value = true
        }
    }
}
