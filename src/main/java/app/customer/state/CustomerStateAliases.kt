package app.customer.state

import androidx.compose.runtime.MutableState

/**
 * Whether the cashier switched the member's points (and balance) on for the payment (the state's
 * [CustomerScreenState.submitting] flag).
 */
val CustomerScreenState.ready: MutableState<Boolean>
    get() = submitting

/** The member's points/balance may be used for the payment. */
val CustomerScreenState.isCustomerReady: Boolean
    get() = ready.value
