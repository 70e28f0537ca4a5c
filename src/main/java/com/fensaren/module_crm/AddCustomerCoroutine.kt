/*
 * Stamps the customer model with company and shop ids, saves it through the repository's
 * addCustomer, and then routes the result. A successful save clears the form's default-address
 * flag and then either hands the saved customer to the caller or updates the view model's list or
 * selection. A failed save is sorted by exception type: each duplicate case writes its localized
 * message into a form field and passes it to onError, and any other error shows a failure toast.
 * The internal wrapper forwards every argument unchanged.
 */
package com.fensaren.module_crm

import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import app.customer.state.CustomerFormState
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import com.fensaren.data.crm.repository.addCustomer

private suspend fun addCustomerCoroutine(
    model: CustomerModel,
    vm: CRMViewModel,
    formState: CustomerFormState,
    onSuccess: ((CustomerModel) -> Unit)?,
    fromCustomerList: Boolean,
    onError: ((errorMessage: String) -> Unit)?
) {
    // The caller's model is changed in place, so it still carries these ids afterwards; company_id
    // becomes "" when there is no user.
    model.apply {
        company_id = vm.user?.supplierId ?: ""
        shop_id = ShopUtil.getShopId(vm.shopRepository)
    }
    val result = vm.crmRepository.addCustomer(model)
    if (result.isSuccess) {
        val customerResponse = result.getOrNull()
        formState.setDefaultAddress(false)
        // onSuccess runs only when both it and the response exist. If onSuccess is null and
        // fromCustomerList is false, the list is refreshed with an empty query. If
        // fromCustomerList is true, the response is selected even when it is null.
        if (onSuccess != null && customerResponse != null) {
            onSuccess.invoke(customerResponse)
        } else if (!fromCustomerList) {
            vm.refreshCustomerList("")
        } else {
            vm.selectCustomer(customerResponse)
        }
    }
    
    // A Result holds either a value or an exception, so only one of the two blocks does any work.
    result.exceptionOrNull()?.let { error ->
        when (error) {
            is RepeatPhoneErrorException -> {
                val msg = StringResUtils.getString(R.string.customer_repeat_phone)
                formState.birthday.value = msg
                onError?.invoke(msg)
            }
            
            is RepeatEmailErrorException -> {
                val msg = StringResUtils.getString(R.string.customer_repeat_email)
                formState.nickname.value = msg
                onError?.invoke(msg)
            }
            
            is RepeatMemberCardErrorException -> {
                val msg = StringResUtils.getString(R.string.card_card_number_duplicated)
                formState.city.value = msg
                onError?.invoke(msg)
            }
            
            else -> {
                ToastHelper.showFailure()
                // A null message reaches onError as the text "null" through toString().
                onError?.invoke(error.message.toString())
            }
        }
    }
}

/** The save-customer coroutine under the name CRMViewModel.saveCustomer calls it by. */
internal suspend fun AddCustomerCoroutine(
    model: CustomerModel,
    vm: CRMViewModel,
    formState: CustomerFormState,
    onSuccess: ((CustomerModel) -> Unit)?,
    fromCustomerList: Boolean,
    onError: ((errorMessage: String) -> Unit)?
) = addCustomerCoroutine(model, vm, formState, onSuccess, fromCustomerList, onError)
