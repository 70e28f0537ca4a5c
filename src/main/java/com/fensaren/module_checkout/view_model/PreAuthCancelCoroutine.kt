/*
 * Voids a pre-authorisation through the view model. It sets the shared loading message before the
 * call, clears it afterwards, and passes each value to onStatus.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.StringResUtils
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.fensaren.module_checkout.R

suspend fun preAuthCancelCoroutine(preAuthList: List<PreAuthListItemModel>?, onComplete: () -> Unit, viewModel: BillViewModel, onStatus: ((String) -> Unit)?, preAuthId: String, onError: (String) -> Unit) {
    // Only a non-null empty list completes at once; a null list still goes through the void call.
    if (preAuthList?.isEmpty() == true) {
        onComplete()
        viewModel.loadingMessage.value = ""
        onStatus?.invoke(viewModel.loadingMessage.value)
        return
    }
    viewModel.loadingMessage.value =
        StringResUtils.getString(R.string.common_loading)
    onStatus?.invoke(viewModel.loadingMessage.value)
    val result = viewModel.updatePreAuthStatus(
        orderId = preAuthId,
        actionType = "void"
    )
    // onComplete runs only on success, and onError gets a localized message on failure.
    if (result.isSuccess) {
        onComplete()
    }
    result.exceptionOrNull()?.let {
        onError(
            StringResUtils.getString(R.string.bar_tab_update_pre_auth_status_fail)
        )
    }
    viewModel.loadingMessage.value = ""
    onStatus?.invoke(viewModel.loadingMessage.value)
}
