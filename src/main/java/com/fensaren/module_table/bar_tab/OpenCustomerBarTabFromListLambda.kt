/*
 * Opens the order screen for a customer's bar tab that has no order yet, passing the tab's id,
 * pre-auth amount, status and pre-auth list with the current customer, then clears that customer.
 */
package com.fensaren.module_table.bar_tab

import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import app.order.route.OrderNavigator

class OpenCustomerBarTabFromListLambda(
    private val model: BarTabListViewModel,
    private val customerName: String,
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        // The first tab with a matching customer_name wins, and with no match nothing else happens
        // and the customer is kept.
        val item = model.barTabItems.firstOrNull {
            it.customer_name == customerName
        } ?: return
        val orderId = item.order_id
        // Only tabs without an existing order open a new one
        if (!orderId.isNullOrBlank()) return
        OrderNavigator.openCommonOrder(
            EmptyPlaceOrderParamsModel(
                identity = "bar_tab",
                tableId = "",
                tableName = "",
                barTabId = item.id,
                customerName = item.customer_name,
                preAuthAmount = item.auth_amount,
                barTabStatus = item.status,
                customer = model.customerHolder.currentCustomer().value,
                barTabPreAuthList = item.pre_auth_list,
            )
        )
        // Runs after the params are built, so the customer read above is the one passed on.
        model.clearCustomer()
    }
}
