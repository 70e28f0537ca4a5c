/*
 * Holds top-level state for the customer screen. It owns one CustomerListState and exposes
 * submitting both as a MutableState and through the isSubmitting Boolean.
 */
package app.customer.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.fensaren.data.crm.model.CustomerModel

class CustomerScreenState {
    /**
     * Starts true, so the dialog state begins shown.
     */
    val showDialog: MutableState<Boolean> = mutableStateOf(true)
    /**
     * A plain Int, not snapshot state, so changing it does not recompose readers. It starts at 1.
     */
    var tabIndex: Int = 1
    var customer: MutableState<CustomerModel> = mutableStateOf(CustomerModel())
    var listState: CustomerListState = CustomerListState()
    var refreshing: Boolean by mutableStateOf(false)
    val submitting: MutableState<Boolean> = mutableStateOf(false)

    /** Whether the delivery address picker is open (the [submitting] flag). */
    var isSubmitting: Boolean
        get() = submitting.value
        set(value) {
            // Writes through to submitting, so isReady sees the change.
            submitting.value = value
        }
}
