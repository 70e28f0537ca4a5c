/*
 * Zero-argument callback that just asks the view model to refresh the bill.
 */
package com.fensaren.module_checkout.view_model

internal class RefreshBillAction(private val viewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        this.viewModel.refreshBill()
    }
}
