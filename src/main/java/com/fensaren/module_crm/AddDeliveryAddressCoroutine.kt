/*
 * Saves a delivery address against a known customer, or creates a customer when no id is
 * available. The user id comes from preSelectUserId if it is non-empty, and otherwise from the
 * address's saveCustomer. With an id, an address that already has its own id is updated and any
 * other address is added. Without an id, a new form state is filled from the address contact
 * fields and passed to saveCustomer. The wrapper drops null customers before onSuccess and turns
 * null error messages into "".
 */
package com.fensaren.module_crm

import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import ext.isTrue
import app.customer.state.CustomerFormState
import app.common.util.ToastHelper

suspend fun addDeliveryAddressCoroutine(
    preSelectUserId: String?,
    address: CustomerDeliveryAddress,
    vm: CRMViewModel,
    onSuccess: ((CustomerModel?) -> Unit)?,
    onError: ((errorMessage: String?) -> Unit)?,
) {
    var userId: String? = null
    if (preSelectUserId?.isNotEmpty().isTrue()) {
        userId = preSelectUserId
    } else if (address.saveCustomer?.user_id?.isNotEmpty().isTrue()) {
        userId = address.saveCustomer?.user_id
    }
    // The !! operators below depend on this non-empty check.
    if (userId?.isNotEmpty().isTrue()) {

        if (address.id?.isNotEmpty().isTrue()) {
            vm.updateDeliveryAddress(userId!!, address, onSuccess)
        } else {
            vm.addDeliveryAddress(userId!!, address, onSuccess)
        }
    } else {
        // This form state is new, so every field not set below keeps its default.
        val formState = CustomerFormState()
        formState.name.value = address.contact_name ?: ""
        formState.idNumber.value = address.contact_number ?: ""
        formState.deliveryAddress.value = address
        ToastHelper.showLoading()
        vm.saveCustomer(formState, false, onSuccess, onError)
    }
}

/** addDeliveryAddressCoroutine under the name CRMViewModel.addCustomerAndSelect calls it by. */
internal suspend fun AddCustomerWithAddressTask(
    preSelectUserId: String?,
    address: CustomerDeliveryAddress,
    vm: CRMViewModel,
    onSuccess: ((CustomerModel) -> Unit)?,
    onError: ((errorMessage: String) -> Unit)?,
) = addDeliveryAddressCoroutine(
    preSelectUserId,
    address,
    vm,
    onSuccess?.let { success -> { customer: CustomerModel? -> customer?.let(success) } },
    onError?.let { error -> { message: String? -> error(message ?: "") } }
)
