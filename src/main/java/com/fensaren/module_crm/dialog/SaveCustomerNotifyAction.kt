/*
 * Wraps a customer save as a zero-argument function object and asks the view model to show a
 * toast.
 */
package com.fensaren.module_crm.dialog

import app.customer.state.CustomerFormState
import com.fensaren.module_crm.CRMViewModel

class SaveCustomerNotifyAction(
    private val model: CRMViewModel,
    private val state: CustomerFormState
) : () -> Unit {
    override fun invoke() {
        model.saveCustomer(state, showToast = true)
    }
}
