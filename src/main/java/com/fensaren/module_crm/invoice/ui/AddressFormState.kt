/*
 * Keeps every field of an address form as Compose snapshot state, so composables that read a value
 * recompose when it is written. Most fields are MutableState holders that are read and written
 * through .value, while isBusy and the two Rect bounds are delegated properties assigned directly.
 * Text fields default to empty except country, selectedIndex defaults to 0 and maxLength to 12.
 * Nothing here validates the fields or ties them together.
 */
package com.fensaren.module_crm.invoice.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

class AddressFormState {
    /**
     * The holders are var, so replacing one leaves any composable that captured the old holder
     * watching a value nobody writes; write .value instead.
     */
    var name: MutableState<String> = mutableStateOf("")
    var brn: MutableState<String> = mutableStateOf("")
    var taxId: MutableState<String> = mutableStateOf("")
    var registrationNo: MutableState<String> = mutableStateOf("")
    var selectedIndex: MutableState<Int> = mutableStateOf(0)
    var idNumber: MutableState<String> = mutableStateOf("")
    var maxLength: MutableState<Int> = mutableStateOf(12)
    var phoneNumber: MutableState<String> = mutableStateOf("")
    var email: MutableState<String> = mutableStateOf("")
    var contactName: MutableState<String> = mutableStateOf("")
    var addressLine1: MutableState<String> = mutableStateOf("")
    var addressLine2: MutableState<String> = mutableStateOf("")
    var addressLine3: MutableState<String> = mutableStateOf("")
    var zipCode: MutableState<String> = mutableStateOf("")
    var country: MutableState<String> = mutableStateOf("Malaysia")
    var city: MutableState<String> = mutableStateOf("")
    var district: MutableState<String> = mutableStateOf("")
    var selectedStateCode: MutableState<String> = mutableStateOf("")
    var selectedState: MutableState<String> = mutableStateOf("")
    var firstName: MutableState<String> = mutableStateOf("")
    var lastName: MutableState<String> = mutableStateOf("")

    /**
     * Written both by setBusy and by the delayed toggle in BusyToggle.
     */
    var isBusy: Boolean by mutableStateOf(false)

    var menuBounds: Rect by mutableStateOf(Rect(0f, 0f, 0f, 0f))

    var anchorBounds: Rect by mutableStateOf(Rect(0f, 0f, 0f, 0f))

    /** The buyer address: state (picked from getStates()), street line and the rest. */
    var companyName: MutableState<String> = mutableStateOf("")
    var streetAddress: MutableState<String> = mutableStateOf("")
    var additionalInfo: MutableState<String> = mutableStateOf("")

    /** Error texts of the state/city pair and of the email. */
    var stateName: MutableState<String> = mutableStateOf("")
    var emailError: MutableState<String> = mutableStateOf("")

    /** Same as setting [isBusy] (the state drop-down is open). */
    @JvmName("updateBusy")
    fun setBusy(busy: Boolean) {
        isBusy = busy
    }
}
