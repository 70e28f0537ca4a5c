package com.fensaren.module_order.common_order

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.customer.state.CustomerListState
import app.customer.state.CustomerScreenState
import com.fensaren.data.crm.model.CustomerModel
import java.util.WeakHashMap
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp

/*
 * The new order's customer panel (CustomerScreenState) under the names the order screen uses: its
 * tabs, the customer on the order and the member search (shown or not, the NFC card number read).
 */

fun CustomerScreenState.selectTab(index: Int) {
    tabIndex = index
}

fun CustomerScreenState.getCustomerState(): MutableState<CustomerModel> = customer

fun CustomerScreenState.getCustomerSearch(): CustomerSearch = customerSearches.getOrPut(this) { CustomerSearch(listState) }

private val customerSearches = WeakHashMap<CustomerScreenState, CustomerSearch>()

/** The member search of the customer panel: the customer list dialog ([visible]: whether it is open). */
class CustomerSearch(private val list: CustomerListState) {
    val visible: Boolean
        get() = list.isLoadingMore
    private val input = InputState()

    fun setVisible(show: Boolean) {
        list.isLoadingMore = show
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

fun CustomerScreenState.customerState(): MutableState<CustomerModel> = customer

/** The gift card entry of the category list (the only category of a gift card order), shown picked. */
@androidx.compose.runtime.Composable
fun GiftCardItem(onClick: () -> Unit) {
    androidx.compose.material.TextButton(
        onClick = onClick,
        modifier = androidx.compose.ui.Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        androidx.compose.material.Text(
            text = androidx.compose.ui.res.stringResource(com.fensaren.module_order.R.string.gift_card),
            style = theme.AppTypography.body().copy(color = theme.AppColors.selectedText()),
        )
    }
}
