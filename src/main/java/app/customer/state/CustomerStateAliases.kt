package app.customer.state

import androidx.compose.runtime.MutableState

/** The member's points/balance may be used for the payment (same as [isReady]). */
val CustomerScreenState.isCustomerReady: Boolean
    get() = isReady

/** Whether the cashier switched the member's points on for the payment. */
val CustomerScreenState.ready: MutableState<Boolean>
    get() = submitting
