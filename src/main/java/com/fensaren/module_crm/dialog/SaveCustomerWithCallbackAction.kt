/*
 * Zero-argument function object that saves the form with a toast and passes onFinished, which
 * receives a CustomerModel or null, on to the view model.
 */
package com.fensaren.module_crm.dialog

import app.customer.state.CustomerFormState
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_crm.CRMViewModel

class SaveCustomerWithCallbackAction(
    private val model: CRMViewModel,
    private val state: CustomerFormState,
    private val onFinished: (CustomerModel?) -> Unit
) : () -> Unit {
    override fun invoke() {
        model.saveCustomer(state, showToast = true, onFinished = onFinished)
    }
}
