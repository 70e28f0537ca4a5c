/*
 * Callable that sets the bill view model's showDiscountFlag to true when invoked.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

internal class ShowDiscountFlagAction(private val bill: BillViewModel) : () -> Unit {
    override fun invoke() {
        bill.showDiscountFlag.value = true
    }
}
