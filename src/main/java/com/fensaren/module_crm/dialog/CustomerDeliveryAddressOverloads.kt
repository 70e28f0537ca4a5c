package com.fensaren.module_crm.dialog

import androidx.compose.runtime.Composable
import app.customer.state.CustomerScreenState

/** The customer's delivery addresses with the pick callback named update (the new order's cart calls it so). */
@Composable
fun CustomerDeliveryAddressView(selectedIndex: Int?, state: CustomerScreenState, update: (Int) -> Unit, unit: Unit = Unit) =
    CustomerDeliveryAddressView(selectedIndex, state, onIndexSelected = update)
