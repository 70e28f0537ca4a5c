/*
 * Inverts a form's busy flag after a cancellable 250 ms suspension.
 */
package com.fensaren.module_crm.invoice.ui

import kotlinx.coroutines.delay

private suspend fun toggleBusyAfterDelay(state: AddressFormState) {
    delay(250)
    state.isBusy = !state.isBusy
}
