/*
 * Callback that sets the view model's dialogVisible state to true on each invoke.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class SetTrueStateAction(private val viewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dialogVisible.value = true
    }
}
