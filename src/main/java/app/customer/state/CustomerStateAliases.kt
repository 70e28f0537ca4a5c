package app.customer.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.WeakHashMap

private val pointsSwitches = WeakHashMap<CustomerScreenState, MutableState<Boolean>>()

/**
 * Whether the cashier switched the member's points (and balance) on for the payment; one switch
 * per customer state, kept beside it.
 */
val CustomerScreenState.ready: MutableState<Boolean>
    get() = synchronized(pointsSwitches) { pointsSwitches.getOrPut(this) { mutableStateOf(false) } }

/** The member's points/balance may be used for the payment. */
val CustomerScreenState.isCustomerReady: Boolean
    get() = ready.value
