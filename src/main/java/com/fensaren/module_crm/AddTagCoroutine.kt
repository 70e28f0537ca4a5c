/*
 * Creates a customer tag from the text in the form's source field and does nothing when that text
 * is empty. The country comes from the cached "user_country" value, or from the build flavor when
 * the cache holds an empty string. The tag gets a random color from a fixed set of five. After a
 * successful save, the tags are reloaded and the field is cleared. A duplicate tag shows its own
 * error toast, and any other failure shows a generic one.
 */
package com.fensaren.module_crm

import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.exception.RepeatTagErrorException
import com.fensaren.project_common.cache.CacheStore
import app.util.FlavorUtil
import app.customer.state.CustomerFormState
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.data.crm.repository.addTag

private suspend fun addTagCoroutine(formState: CustomerFormState, vm: CRMViewModel) {
    val tag = formState.source.value
    if (tag.isEmpty()) return
    var country = CacheStore.get(
        Utils.getApp(),
        "user_country", ""
    )

    if (country.isEmpty()) {
        country = FlavorUtil.resolveCountryCode()
    }
    val colors = listOf("#FFFFFF", "#FFDE4E", "#8C9AFA", "#5CCF6E", "#FF8C8D")
    val result = vm.crmRepository.addTag(
        colors.random(),
        vm.user?.supplierId ?: "",
        country,
        formState.source.value,
        vm.user?.userId ?: "",
        vm.user?.nickname ?: "",
        ShopUtil.getShopId(vm.shopRepository)
    )
    if (result.isSuccess) {
        vm.loadCustomerTags(formState, formState.source.value)
        // The field is cleared only after loadCustomerTags has received the tag text.
        formState.source.value = ""
    }
    result.exceptionOrNull()?.let { error ->
        if (error is RepeatTagErrorException) {
            ToastHelper.showErrorRes(R.string.customer_repeat_tag)
        } else {
            ToastHelper.showFailure()
        }
    }
}

/** The add-tag coroutine under the name CRMViewModel.loadCustomerDetail calls it by. */
internal suspend fun AddTagCoroutine(formState: CustomerFormState, vm: CRMViewModel) = addTagCoroutine(formState, vm)
