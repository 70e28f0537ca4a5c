/*
 * Callable click handler that only clears the view model's dialog-visible flag, with no
 * navigation.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

internal class NotNowAction(private val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        model.setShiftNotStartedDialogVisible(false)
    }
}
