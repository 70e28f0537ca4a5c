package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.MutableState
import app.customer.state.CustomerScreenState
import app.customer.state.isCustomerReady
import app.customer.state.ready as pointsReady

/** The member's points are switched on for the payment (app.customer.state.ready). */
val CustomerScreenState.ready: MutableState<Boolean>
    get() = pointsReady

/** Same as isCustomerReady. */
val CustomerScreenState.isReady: Boolean
    get() = isCustomerReady
