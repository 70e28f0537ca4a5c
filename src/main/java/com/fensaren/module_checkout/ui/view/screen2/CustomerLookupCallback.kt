/*
 * Receives a CustomerModel but never reads it. It only clears the register-customer dialog flag
 * and sets the customer-registered flag on BillViewModel.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_checkout.view_model.BillViewModel

class CustomerLookupCallback(private val model: BillViewModel) : (CustomerModel) -> Unit {
    override fun invoke(customer: CustomerModel) {
        model.registerCustomerDialogShown().value = false
        model.customerRegisteredShown().value = true
    }
}
