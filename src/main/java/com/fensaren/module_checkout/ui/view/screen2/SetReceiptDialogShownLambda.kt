/*
 * Each call marks the receipt dialog as shown; this class only ever writes true.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel

// 回调：标记 receiptDialogShown=true
class SetReceiptDialogShownLambda(
    private val model: BillViewModel
) : () -> Unit {
    
    override fun invoke() {
        model.receiptDialogShown.value = true
    }
}
