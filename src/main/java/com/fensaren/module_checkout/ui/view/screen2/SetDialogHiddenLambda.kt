/*
 * Each call writes false whatever the current state, so it can be invoked repeatedly.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.view_model.BillViewModel

// 回调：隐藏弹窗（dialogVisible=false）
class SetDialogHiddenLambda(
    private val model: BillViewModel
) : () -> Unit {
    
    override fun invoke() {
        model.dialogVisible.value = false
    }
}
