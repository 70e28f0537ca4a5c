package com.fensaren.module_checkout.view_model

private class RefreshBillAction(val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        // Every refresh through this action requests a locked button.
        model.updateBillState(lockButton = true)
    }
}
