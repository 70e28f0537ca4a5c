/*
 * Callable that sets the bill view model's progressFlag to false when invoked.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

internal class ClearLoadingFlagAction(private val bill: BillViewModel) : () -> Unit {
    override fun invoke() {
        bill.progressFlag.value = false
    }
}
