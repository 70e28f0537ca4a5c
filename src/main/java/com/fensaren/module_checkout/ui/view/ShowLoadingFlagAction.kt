/*
 * Callable that sets the bill view model's loadingFlag to true when invoked.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.view_model.BillViewModel

internal class ShowLoadingFlagAction(private val bill: BillViewModel) : () -> Unit {
    override fun invoke() {
        bill.loadingFlag.value = true
    }
}
