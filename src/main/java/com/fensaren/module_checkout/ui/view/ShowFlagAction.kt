/*
 * Callable that sets the bill's specialDiscountFlag to true, whatever its earlier value.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

internal class ShowFlagAction(private val bill: BillViewModel) : () -> Unit {
    override fun invoke() {
        bill.specialDiscountFlag.value = true
    }
}
