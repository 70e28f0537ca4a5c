package com.fensaren.module_order.orderDetail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.customer.state.CustomerListState
import app.customer.state.CustomerScreenState
import app.ui.state.LeftPanelState
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order.common.model.ShopCartModel

/*
 * State holders the order detail screen's pieces reach through the view model under their own names.
 */

/**
 * The customer screen's left panel as the order tab drives it (LeftPanelState): the shop and the
 * staff member shown, the order's customer, and reset when the order is left.
 */
class OrderTabState(val panel: LeftPanelState) {
    fun updateShopName(name: String) = panel.setShopName(name)

    fun updateNickname(name: String) = panel.setNickname(name)

    fun customer(): MutableState<CustomerModel?> = panel.customer

    /** Shows the customer block when a customer is on the order. */
    fun showCustomer(show: Boolean) = panel.setFlag(show)

    /** The order is left: the panel shows no customer. */
    fun reset() {
        panel.customer.value = null
        panel.setFlag(false)
    }

    /** Leaves the order on the customer screen (as [reset]) before the screen closes or moves to checkout. */
    fun refresh() = reset()
}

/**
 * The order's customer as picked on the order detail (CustomerScreenState): the selected customer,
 * the scan input, the customer list and the picker.
 */
class OrderCustomerSource(private val screenState: () -> CustomerScreenState) {

    /** Whether the "add customer" menu item is offered. */
    val showAddCustomer: MutableState<Boolean> = mutableStateOf(true)

    val customerSelector = CustomerSelector()

    private val scan = CustomerScan()

    fun currentCustomer(): MutableState<CustomerModel> = screenState().customer

    fun selectedCustomer(): MutableState<CustomerModel> = screenState().customer

    fun customerListState(): CustomerListState = screenState().listState

    fun customerScan(): CustomerScan = scan

    /** The customer panel state itself (for the CRM pickers' filter). */
    fun customerScreenState(): CustomerScreenState = screenState()

    /** The customer picker dialog and its payment options. */
    class CustomerSelector {
        val visible: MutableState<Boolean> = mutableStateOf(false)
        private val dimeCredit = Option()

        fun setVisible(show: Boolean) {
            visible.value = show
        }

        /** The dime credit option of the picker. */
        fun dimeCredit(): Option = dimeCredit

        class Option {
            val enabled: MutableState<Boolean> = mutableStateOf(true)

            fun setEnabled(enable: Boolean) {
                enabled.value = enable
            }
        }
    }

    /** The member scan: whether a scan is running and the card number typed or read by NFC. */
    class CustomerScan {
        val scanning: MutableState<Boolean> = mutableStateOf(false)
        private val input = CaseInput()

        fun setScanning(value: Boolean) {
            scanning.value = value
        }

        fun caseInput(): CaseInput = input

        class CaseInput {
            private val number: MutableState<String> = mutableStateOf("")

            fun caseNumber(): MutableState<String> = number
        }
    }
}

/** The cart as the shop-cart panel reads it for the order being edited. */
class OrderCartState {
    /** The order the cart belongs to (its id). */
    var orderContext: String = ""
    var remark: String = ""
    val seatMode: MutableState<Boolean> = mutableStateOf(false)
    val splitMode: MutableState<Boolean> = mutableStateOf(false)
    var isOrdering: Boolean = false
    var isToConfirm: Boolean = false
    var tableNum: String = ""
    var orderType: String = ""
    var orderDetail: MutableState<OrderDetailModel?>? = null

    /** A counter order with no table: its type follows the take-away switch. */
    val isQuickOrder: Boolean
        get() = tableNum.isEmpty() && orderDetail?.value?.table == null
}

/** The dishes picked for the order and whether the order may take more. */
class OrderCartView(val items: SnapshotStateList<ShopCartModel>, private val enabled: () -> Boolean) {
    fun isEnabled(): Boolean = enabled()
}

/** The customer's wallet as shown on the order detail: its balance in cents. */
data class WalletResult(val balance: Long = 0L)
