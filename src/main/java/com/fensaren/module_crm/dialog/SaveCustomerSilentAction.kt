/*
 * Zero-argument function object that saves the customer form through the view model with the toast
 * disabled.
 */
package com.fensaren.module_crm.dialog

import app.customer.state.CustomerFormState
import com.fensaren.module_crm.CRMViewModel

class SaveCustomerSilentAction(
    private val model: CRMViewModel,
    private val state: CustomerFormState
) : () -> Unit {
    override fun invoke() {
        model.saveCustomer(state, showToast = false)
    }
}
