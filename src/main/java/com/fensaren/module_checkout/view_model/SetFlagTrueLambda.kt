package com.fensaren.module_checkout.view_model

/**
 * Signals the view model's close-page event when invoked.
 */
internal class SetFlagTrueLambda(private val viewModel: BillViewModel) : () -> Unit {
    /**
     * Used as the success dialog's onDismiss, so the page closes afterwards.
     */
    override fun invoke() {
        viewModel.closePageEvent.value = true
    }
}
