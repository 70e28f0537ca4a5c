package com.fensaren.module_crm

import app.customer.state.CustomerFormState
import app.customer.state.CustomerListState
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel

/*
 * CRMViewModel members under the names the coroutines, tasks and dialogs of this module use.
 */

/** [CRMViewModel.addDeliveryAddress] with an optional callback. */
fun CRMViewModel.addDeliveryAddress(
    userId: String,
    deliveryAddress: CustomerDeliveryAddress,
    onAddSuccess: ((CustomerModel?) -> Unit)?,
) = addDeliveryAddress(userId, deliveryAddress) { customer: CustomerModel -> onAddSuccess?.invoke(customer) }

/** [CRMViewModel.updateDeliveryAddress] with an optional callback. */
fun CRMViewModel.updateDeliveryAddress(
    userId: String,
    deliveryAddress: CustomerDeliveryAddress,
    onAddSuccess: ((CustomerModel?) -> Unit)?,
) = updateDeliveryAddress(userId, deliveryAddress) { customer: CustomerModel -> onAddSuccess?.invoke(customer) }

/** The list's search text (its keyword). */
val CustomerListState.searchText
    get() = keyword

/** The customer display's sign-up form under the names the register coroutine reads. */
val app.register.RegisterFormData.firstName: String
    get() = first_name

val app.register.RegisterFormData.lastName: String
    get() = last_name

val app.register.RegisterFormData.phoneNumber: String
    get() = phone_number
