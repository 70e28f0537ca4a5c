/*
 * Applies a customer to the order view model by setting an index from the delivery addresses and
 * storing the customer in the print queue's state.
 */
package com.fensaren.module_order.common_order

import com.fensaren.data.crm.model.CustomerModel

class SetCustomerModel(customer1: CustomerModel, val viewModel: CommonOrderViewModel) {

    val customer_: CustomerModel = customer1

    fun invokeSuspend(): Unit {

        if (customer_?.delivery_address.isNullOrEmpty().not()) {
            // Index of the first default address, or 0 if none is default; a default at position 2
            // gives 2.
            viewModel.peopleDiningNumberState.value =
                customer_?.delivery_address?.indexOfFirst { it.is_default == true }
                    ?.takeIf { it >= 0 } ?: 0
        } else {
            // Null when the customer has no addresses.
            viewModel.peopleDiningNumberState.value = null
        }

        viewModel.orderPrintQueue.customerState().value = customer_
    }
}
