/*
 * Click handler bound to one device entry: it stores that device in the view model's
 * selectedDevice, then sets the held Boolean state to false.
 */
package com.fensaren.orderpin.main.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.orderpin.main.view_model.AddPaymentTerminalViewModel

internal class ServerTerminalSelectAction(
    private val model: AddPaymentTerminalViewModel,
    private val device: PayDeviceListItemModel,
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        model.selectedDevice.value = device
        state.value = false
    }
}
