/*
 * Registers a customer from a register form. It builds a CustomerModel from the names and phone,
 * the current user's supplier id and the shop id, then saves it with addCustomer. The toast shown
 * before the call is hidden on both success and failure. Each failure is mapped to a string
 * resource id and passed to onError with the throwable, or shown as an error toast when there is
 * no onError. The wrapper drops null customers and replaces a null throwable with a new Exception.
 */
package com.fensaren.module_crm

import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.R as CommonR
import app.register.RegisterFormData
import app.shift.ShopSettingsStore
import app.common.ui.CommonToastState
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import com.fensaren.data.crm.repository.addCustomer

suspend fun cdsRegisterCoroutine(
    formData: RegisterFormData,
    vm: CRMViewModel,
    onSuccess: ((CustomerModel?) -> Unit)?,
    onError: ((Throwable?, msgLabel: Int) -> Unit)?
) {
    val model = CustomerModel()
    // For example, firstName "Ana" with lastName "" gives "Ana", and with lastName "Li" gives "Ana
    // Li".
    model.name = if (formData.lastName.isNotEmpty())
        "${formData.firstName} ${formData.lastName}" else formData.firstName
    model.phone = formData.phoneNumber
    model.company_id =
        ShopSettingsStore.currentUser.value?.supplierId ?: ""
    model.shop_id = ShopUtil.getShopId(vm.shopRepository)
    model.belong_to = 1.toByte()
    CommonToastState.showToast()
    val result = vm.crmRepository.addCustomer(model)
    if (result.isSuccess) {
        val customerResponse = result.getOrNull()
        CommonToastState.hideToast()
        // A success with a null response calls neither callback.
        if (onSuccess != null && customerResponse != null) {
            onSuccess.invoke(customerResponse)
        }
    }
    result.exceptionOrNull()?.let { error ->
        CommonToastState.hideToast()
        val res = when (error) {
            is RepeatPhoneErrorException -> R.string.customer_repeat_phone
            is RepeatEmailErrorException -> R.string.customer_repeat_email
            is RepeatMemberCardErrorException -> R.string.card_card_number_duplicated
            else -> CommonR.string.common_fail
        }
        // A non-null onError returns Unit, so showError runs only when onError is null.
        onError?.invoke(error, res) ?: CommonToastState.showError(
            StringResUtils.getString(res)
        )
    }
}

/** cdsRegisterCoroutine under the name CRMViewModel.cdsRegister calls it by. */
internal suspend fun CdsRegisterCoroutine(
    formData: RegisterFormData,
    vm: CRMViewModel,
    onSuccess: ((CustomerModel) -> Unit)?,
    onError: ((Throwable, Int) -> Unit)?
) = cdsRegisterCoroutine(
    formData,
    vm,
    onSuccess?.let { success -> { customer: CustomerModel? -> customer?.let(success) } },
    onError?.let { error -> { throwable: Throwable?, msgLabel: Int -> error(throwable ?: Exception(), msgLabel) } }
)
