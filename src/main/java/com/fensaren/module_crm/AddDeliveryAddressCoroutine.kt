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
    // A non-empty preSelectUserId takes priority over the customer attached to the address.
    if (isTrue(preSelectUserId?.isNotEmpty())) {
        userId = preSelectUserId
    } else if (isTrue(address.saveCustomer?.user_id?.isNotEmpty())) {
        userId = address.saveCustomer?.user_id
    }
    if (isTrue(userId?.isNotEmpty())) {

        // An address with a non-empty id already exists and is updated; otherwise it is added.
        if (isTrue(address.id?.isNotEmpty())) {
            vm.updateDeliveryAddress(userId!!, address, onSuccess)
        } else {
            vm.addDeliveryAddress(userId!!, address, onSuccess)
        }
    } else {
        // With no user id, a new customer is created from the address contact, with the address
        // attached.
        val formState = CustomerFormState()
        formState.name.value = address.contact_name ?: ""
        formState.idNumber.value = address.contact_number ?: ""
        formState.deliveryAddress.value = address
        ToastHelper.showLoading()
        vm.saveCustomer(formState, false, onSuccess, onError)
    }
}
