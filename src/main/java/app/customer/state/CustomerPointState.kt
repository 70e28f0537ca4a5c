/*
 * Holds observable state for a customer points view: the customer, a Long points value, and loaded
 * and busy flags. All of them start empty or false.
 */
package app.customer.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.fensaren.data.crm.model.CustomerModel

class CustomerPointState {
    var loaded: Boolean by mutableStateOf(false)
    var customer: MutableState<CustomerModel> = mutableStateOf(CustomerModel())
    var points: MutableState<Long> = mutableStateOf(0L)
    var busy: Boolean by mutableStateOf(false)
}
