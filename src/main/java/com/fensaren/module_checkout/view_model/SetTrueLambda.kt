/*
 * Callback that sets dialogTriggerLiveData to true directly, so it must run on the main thread.
 */
package com.fensaren.module_checkout.view_model

private class SetTrueLambda(
    private val billViewModel: BillViewModel,
) : Function0<Unit> {
    override fun invoke() {
        billViewModel.dialogTriggerLiveData.value = true
    }
}
