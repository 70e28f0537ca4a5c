/*
 * Callable click handler that clears the view model's dialog-visible flag, then navigates home
 * through RouterHome.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel
import app.router.home.RouterHome

internal class DismissShiftAction(private val model: BillViewModel) : () -> Unit {
    override fun invoke() {
        model.setShiftNotStartedDialogVisible(false)
        RouterHome.openHome()
    }
}
