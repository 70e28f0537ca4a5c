/*
 * Prepares and opens the delivery address screen: it clears any pending toast, emits a reset
 * event, fills blank contact fields from the customer form, then launches with the form's address.
 */
package com.fensaren.module_crm.dialog

import androidx.activity.compose.ManagedActivityResultLauncher
import app.common.ui.ToastManager
import app.common.util.ToastHelper
import app.customer.state.CustomerFormState
import com.fensaren.module_common.ext.isTrue
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel

suspend fun deliveryAddressLaunchEffect(
    state: CustomerFormState,
    launcher: ManagedActivityResultLauncher<CustomerDeliveryAddress, CustomerDeliveryAddress>
) {
    ToastHelper.clearToast()
    ToastManager.eventFlow.emitWithDebugLog(EventModel("main_event_reset_first_resume"))
    // Prefill the address contact from the customer form when it is empty
    if (state.deliveryAddress.value.contact_name?.isEmpty().isTrue()) {
        state.deliveryAddress.value.contact_name = state.name.value
    }
    if (state.deliveryAddress.value.contact_number?.isEmpty().isTrue()) {
        // The number is filled from idNumber, not from a phone field.
        state.deliveryAddress.value.contact_number = state.idNumber.value
    }
    // The fields above were set on the same object that is passed here, so the launched screen
    // sees the prefilled contact.
    launcher.launch(state.deliveryAddress.value)
}
