package com.fensaren.module_crm.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.customer.state.CustomerScreenState

/*
 * The address picker and the customer list under the names and parameter names their hosts use.
 * (Parameters are ordered differently from the originals so that the overloads stay distinct.)
 */

/** [DialogSelectAddress] with the delivery-address card's parameter names. */
@Composable
fun DialogSelectAddress(
    state: CustomerScreenState,
    indexState: MutableState<Int>,
    addNewLocation: () -> Unit = {},
    onDone: (Int) -> Unit = {},
) = DialogSelectAddress(
    selectIndex = indexState,
    state = state,
    addNewAddress = addNewLocation,
    onConfirm = onDone,
)

/** [DialogShowCustomerList], the name the order and checkout screens call it by. */
@Composable
fun dialogShowCustomerList(state: app.customer.state.CustomerListState, onDismiss: (() -> Unit)? = null) =
    DialogShowCustomerList(state, onDismiss)

/** [DialogShowCustomerList] whose card-read button runs [onAddClick]. */
@Composable
@JvmName("dialogShowCustomerListWithRead")
fun dialogShowCustomerList(state: app.customer.state.CustomerListState, onAddClick: () -> Unit) =
    DialogShowCustomerList(state, onAddClick)
