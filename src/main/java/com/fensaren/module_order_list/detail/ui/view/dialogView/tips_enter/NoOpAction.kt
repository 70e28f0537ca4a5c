/*
 * Callback that does nothing when invoked, for places that need a () -> Unit.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.tips_enter

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
