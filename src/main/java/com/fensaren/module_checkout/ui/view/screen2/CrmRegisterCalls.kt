package com.fensaren.module_checkout.ui.view.screen2

import app.customer.state.CustomerFormState
import app.register.RegisterFormData
import com.fensaren.module_crm.CRMViewModel

/** The sign-up form of the customer display as a CRM customer form (name = first + last). */
fun RegisterFormData.toCustomerFormState(): CustomerFormState = CustomerFormState().also {
    it.name.value = listOf(first_name, last_name).filter { part -> part.isNotBlank() }.joinToString(" ")
    it.idNumber.value = phone_number
}

/** Saves the customer signed up on the customer display; [onSuccess] or [onError] follow. */
fun CRMViewModel.saveCustomer(formData: RegisterFormData, onSuccess: () -> Unit, onError: () -> Unit) =
    saveCustomer(formData.toCustomerFormState(), true, { onSuccess() }, { onError() })

/** Same as [saveCustomer], the name the success page uses. */
fun CRMViewModel.submitPayment(formData: RegisterFormData, onSuccess: () -> Unit, onError: () -> Unit) =
    saveCustomer(formData, onSuccess, onError)
