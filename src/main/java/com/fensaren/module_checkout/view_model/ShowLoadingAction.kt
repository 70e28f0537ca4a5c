/*
 * Callback that turns on the view model's loading state by setting it true.
 */
package com.fensaren.module_checkout.view_model

internal class ShowLoadingAction(private val shownLoading: BillViewModel) : () -> Unit {
    override fun invoke() {
        this.shownLoading.loadingState().value = true
    }
}
