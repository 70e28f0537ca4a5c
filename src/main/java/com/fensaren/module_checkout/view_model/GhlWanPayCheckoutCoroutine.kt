/*
 * Updates the stored default pay device, then passes the payment outcome for that device to the
 * view model's success or failure handler.
 */
package com.fensaren.module_checkout.view_model

suspend fun ghlWanPayCheckoutCoroutine(saveDevice: Boolean, viewModel: BillViewModel, deviceId: String, clearDevice: Boolean, success: Boolean) {
    // saveDevice wins over clearDevice; clearing stores an empty device id.
    if (saveDevice) {
        viewModel.checkoutRepository.saveDefaultPayWanDevice(
            deviceId
        )
    } else if (clearDevice) {
        viewModel.checkoutRepository.saveDefaultPayWanDevice("")
    }
    if (success) {
        viewModel.handleGhlWanPaySuccess(deviceId)
    } else {
        viewModel.handleGhlWanPayFailure(deviceId)
    }
}
