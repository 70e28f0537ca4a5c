package com.fensaren.module_order.common_order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.customer.state.CustomerScreenState
import com.fensaren.data.crm.model.CustomerModel
import java.util.WeakHashMap

/*
 * The new order's customer panel (CustomerScreenState) under the names the order screen uses: its
 * tabs, the customer on the order and the member search (shown or not, the NFC card number read).
 */

fun CustomerScreenState.selectTab(index: Int) {
    tabIndex = index
}

fun CustomerScreenState.getCustomerState(): MutableState<CustomerModel> = customer

fun CustomerScreenState.getCustomerSearch(): CustomerSearch = customerSearches.getOrPut(this) { CustomerSearch() }

private val customerSearches = WeakHashMap<CustomerScreenState, CustomerSearch>()

/** The member search of the customer panel. */
class CustomerSearch {
    val visible: MutableState<Boolean> = mutableStateOf(false)
    private val input = InputState()

    fun setVisible(show: Boolean) {
        visible.value = show
    }

    fun getInputState(): InputState = input

    class InputState {
        private val nfcCardNumber: MutableState<String> = mutableStateOf("")

        fun getNfcCardNumber(): MutableState<String> = nfcCardNumber
    }
}

fun CustomerScreenState.getCustomer(): MutableState<CustomerModel> = customer

/** Whether the customer panel waits for a card swipe. */
fun CustomerScreenState.getSwipeCardState(): androidx.lifecycle.MutableLiveData<Boolean> =
    swipeCardStates.getOrPut(this) { androidx.lifecycle.MutableLiveData(false) }

private val swipeCardStates = WeakHashMap<CustomerScreenState, androidx.lifecycle.MutableLiveData<Boolean>>()
