/*
 * Callback that sets the view model's loading state to true when invoked.
 */
package com.fensaren.module_webview.view_model

internal class SetLoadingTrueOnStartAction(
    private val model: CommonWebViewViewModel
) : () -> Unit {
    override fun invoke() {
        model.loadingState.value = true
    }
}
