/*
 * Callback that sets the view model's bill-enabled flag to true on every invoke.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class EnableBillFlagAction(private val viewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.setBillEnabled(true)
    }
}
