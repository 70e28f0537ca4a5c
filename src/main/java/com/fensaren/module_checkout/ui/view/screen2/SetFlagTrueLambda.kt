/*
 * Each call sets billConfirmed to true; this class never clears it.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel

// 回调：标记 billConfirmed=true
class SetFlagTrueLambda(
    private val model: BillViewModel
) : () -> Unit {
    
    override fun invoke() {
        model.billConfirmed.value = true
    }
}
