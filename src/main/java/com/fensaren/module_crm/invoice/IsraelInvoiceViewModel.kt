/*
 * Backs the invoice form for one invoice request, checking the fields the chosen invoice type
 * requires, building the create model and sending it. Call initData first so the request IDs are
 * set, then buildCreateModel, and pass its result to submit only when it is not null. Compose
 * state fields carry load progress, the selected type, the per-field errors from isValid and the
 * message for known submit failures back to the UI.
 */
package com.fensaren.module_crm.invoice

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.crm.exception.CrmInvoiceCannotIssuedException
import com.fensaren.data.crm.exception.CrmInvoicingCannotCanceledException
import com.fensaren.data.crm.exception.CrmRepeatedInvoicingException
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateCustomerModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.ui.InvoiceFormState
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import event.history.HistoryEventBus
import kotlinx.coroutines.launch

class IsraelInvoiceViewModel(
    private val shopRepository: ShopRepository,
    private val crmRepository: CRMRepository,
) : ViewModel() {

    /**
     * initData moves this from Loading to Completed, with no fetch in between.
     */
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    var invoiceRequest: InvoiceRequestModel? = null
    /**
     * Only "corporate" selects the corporate fields; null or any other value uses the personal ID
     * path.
     */
    val invoiceType = mutableStateOf<String?>(null)
    val formState = InvoiceFormState()

    /**
     * Set only for the three recognised failure exceptions; other failures show a generic toast
     * and leave this unchanged.
     */
    val errorMessage = mutableStateOf("")

    /**
     * Checks every required field instead of stopping at the first gap, so each empty field gets
     * its own error message. For example, a corporate form with an empty corporate ID and a filled
     * phone marks only the corporate ID and returns false.
     */
    fun isValid(): Boolean {
        var result = true

        if (invoiceType.value == "corporate") {
            // 公司发票验证
            if (formState.corporateId().value.isEmpty()) {
                formState.corporateIdError().value =
                    StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
                result = false
            }
            if (formState.phone().value.isEmpty()) {
                formState.phoneError().value =
                    StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
                result = false
            }
        } else {
            // The personal path requires only the personal ID; phone is optional there.
            if (formState.personalId().value.isEmpty()) {
                formState.personalIdError().value =
                    StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
                result = false
            }
        }

        return result
    }

    fun initData(invoiceRequest: InvoiceRequestModel?) {
        loadState.value = LoadState.Loading
        this.invoiceRequest = invoiceRequest
        // Resets the type on each init, so a fresh form starts on the personal path until a type
        // is chosen.
        this.invoiceType.value = null
        viewModelScope.launch {
            this@IsraelInvoiceViewModel.loadState.value = LoadState.Completed
        }
    }

    fun buildCreateModel(): IsraelInvoiceCreateModel? {
        // Null means validation failed and the field errors are already set; the caller must not
        // submit.
        if (!isValid()) return null
        // Missing request IDs or type become empty strings, so the model is built even when
        // initData got a null request.
        return IsraelInvoiceCreateModel(
            invoiceRequest?.checkout_record_id ?: "",
            invoiceRequest?.order_id ?: "",
            invoiceType.value ?: "",
            IsraelInvoiceCreateCustomerModel(
                name = formState.name().value,
                id = if (invoiceType.value == "corporate") formState.corporateId().value else formState.personalId().value,
                email = formState.email().value,
                phone = formState.phone().value
            )
        )
    }

    fun submit(
        model: IsraelInvoiceCreateModel,
        onInvoiceSuccess: () -> Unit,
        onInvoiceFailure: () -> Unit
    ) {
        viewModelScope.launch {
            ToastHelper.showLoading()
            // The shop ID is resolved inside the coroutine, after the loading toast is shown, so
            // that lookup also runs under the loading indicator.
            val shopId = ShopUtil.getShopId2(shopRepository)
            crmRepository.israelInvoiceCreate(shopId, model)
                .onSuccess {
                    ToastHelper.cancelToast()
                    ToastHelper.showSuccessRes()
                    HistoryEventBus.sendRefreshHistoryList()
                    onInvoiceSuccess.invoke()
                }
                .onFailure {
                    // The failure callback runs for every failure before the error is classified,
                    // so the screen is notified even when only a toast is shown.
                    onInvoiceFailure.invoke()
                    ToastHelper.cancelToast()
                    when (it) {
                        is CrmRepeatedInvoicingException -> {
                            errorMessage.value =
                                StringResUtils.getStringResource(R.string.e_invoice_repeated_invoicing_tips)
                        }

                        is CrmInvoicingCannotCanceledException -> {
                            errorMessage.value =
                                StringResUtils.getStringResource(R.string.e_invoice_invoicing_cannot_canceled_tips)
                        }

                        is CrmInvoiceCannotIssuedException -> {
                            errorMessage.value =
                                StringResUtils.getStringResource(R.string.e_invoice_invoice_cannot_issued_tips)
                        }

                        else -> {
                            ToastHelper.showFailure()
                        }
                    }
                }
        }
    }

}
