/*
 * Resets the bill through the model, then hides the reset dialog by setting resetDialogVisible to
 * false.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

class ResetBillAction(private val billModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        billModel.resetBill()
        billModel.resetDialogVisible.value = false
    }
}
