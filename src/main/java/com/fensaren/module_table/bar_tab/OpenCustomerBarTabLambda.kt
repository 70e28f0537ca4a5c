/*
 * Starts a new order for a named customer's bar tab when that tab has no order, sending the tab's
 * id, status, pre-auth amount and list plus the current customer, then clears the customer.
 */
package com.fensaren.module_table.bar_tab

import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import app.order.route.OrderNavigator

class OpenCustomerBarTabLambda(
    private val model: BarTabListViewModel,
    private val customerName: String,
) : () -> Unit {
    override fun invoke() {
        model.preAuthResultDialog.value = null
        // On duplicate names only the first match is used, and with no match the method returns
        // without clearing the customer.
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
        // Must follow the params construction, which reads the customer being cleared here.
        model.clearCustomer()
    }
}
