/*
 * Callback that gates fee exemption: it confirms through the view model unless exempt fees exist
 * and tax models plus exempt-map entries total at most one, in which case it shows an error toast
 * instead.
 */
package com.fensaren.module_checkout.ui.view

import app.common.ui.ToastManager
import app.util.StringResources
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.view_model.BillViewModel

class ExemptFeeCheckAction(
    private val order: BillOrderModel?,
    private val viewModel: BillViewModel
) : () -> Unit {
    override fun invoke() {
        val exemptSize = order?.billExemptFeeList?.size ?: 0
        if (exemptSize > 0) {
            // For example, one exempt fee, no tax models and one map entry total 1, so the toast
            // shows; one more tax model makes 2, and the exemption is confirmed.
            val totalSize = (order?.calcTaxModelList?.size ?: 0) + (order?.billExemptFeeMap?.size ?: 0)
            if (totalSize > 1) {
                viewModel.confirmExemptFee(true)
            } else {
                ToastManager.showError(
                    StringResources.getString(
                        R.string.common_fee_exempted
                    )
                )
            }
        } else {
            viewModel.confirmExemptFee(true)
        }
    }
}
