/*
 * Drives an e-invoice screen: it loads the order's invoice context and the customer, validates the
 * taxpayer form, and issues the invoice through the CRM repository. initData must run first,
 * because it stores the order id and type that selectCustomerForInvoice later sends, and the
 * customer whose taxpayer list taxpayerUpdate extends. Compose reads customerState, loadState,
 * qrCodeInvoicing and errorTips, while validateForm writes per-field error text back into
 * formState. taxpayerInfo gates issuing: it returns a model only after validation passes, and the
 * caller hands that model to selectCustomerForInvoice, which can also save it to the customer.
 */
package com.fensaren.module_crm.invoice

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.fensaren.data.crm.exception.CrmInvoiceCannotIssuedException
import com.fensaren.data.crm.exception.CrmInvoicingCannotCanceledException
import com.fensaren.data.crm.exception.CrmRepeatedInvoicingException
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.data.crm.model.InvoiceResultModel
import com.fensaren.data.crm.model.TaxpayerInfoAddressModel
import com.fensaren.data.crm.model.TaxpayerInfoModel
import com.fensaren.data.crm.model.TaxpayerInfoTrnModel
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.ui.AddressFormState
import com.fensaren.module_common.ext.toBoolean
import kotlinx.coroutines.launch
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import login.LoginService
import event.history.HistoryEventBus

class InvoiceViewModel(
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val userRepository: UserRepository,
    private val crmRepository: CRMRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {

    /**
     * Set by initData from the request; a non-empty value makes initData skip all loading and mark
     * the page completed.
     */
    var status = ""
    /**
     * customerId, orderId and orderType are filled by initData, with "" for a null model or a
     * missing field; orderId and orderType are copied into every InvoiceIssueModel.
     */
    private var customerId = ""
    private var orderId = ""
    private var orderType = ""
    val customerState: MutableState<CustomerModel?> = mutableStateOf(null)
    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    /**
     * Only set on the path where initData reaches the e-invoice setting fetch; it stays false when
     * configuration is missing or status is non-empty.
     */
    val qrCodeInvoicing: MutableState<Boolean> = mutableStateOf(false)

    // 表单状态管理
    val formState = AddressFormState()

    /**
     * Runs every check without returning early, so all field errors appear at once, and each check
     * either sets or clears its own error, so calling it again refreshes stale messages. Returns
     * true only when no check failed. Error texts are stored in formState fields named differently
     * from the value checked; for example firstName's error goes into brn and taxId's into
     * addressLine1.
     */
    fun validateForm(): Boolean {
        var isValid = true

        if (formState.firstName.value.isEmpty()) {
            formState.brn.value = StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else formState.brn.value = ""

        // TIN 税号，EI00000000010 与证件号 000000000000 同时出现时视为无效
        val tinFlag = formState.taxId.value == "EI00000000010" && formState.idNumber.value == "000000000000"
        if (formState.taxId.value.isEmpty()) {
            formState.addressLine1.value = StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else  {
            formState.addressLine1.value = ""
            // Values under 11 characters fail, so "ABC1234567" (10) fails and "ABC12345678" (11)
            // passes; tinFlag fails the field even at full length.
            if ((formState.taxId.value.length < 11 && formState.taxId.value != "EI00000000010") || tinFlag) {
                formState.addressLine1.value = StringResUtils.getStringResource(R.string.e_invoice_please_enter_tin_number)
                isValid = false
            }
        }

        // 证件号码，按所选证件类型（IC、passport、business registration number）校验长度
        if (formState.idNumber.value.isEmpty()) {
            formState.addressLine2.value = StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            formState.addressLine2.value = ""
            // The minimum length comes from formState.maxLength, so with 12 an entry of "12345"
            // fails. The message follows selectedIndex: 1 and 2 match the ic_no and passport_no
            // mapping in taxpayerInfo, and any other index gives the registration number message.
            if ((formState.idNumber.value.length <  formState.maxLength.value && formState.idNumber.value != "000000000000") || tinFlag) {
                formState.addressLine2.value = when(formState.selectedIndex.value) {
                    1 -> StringResUtils.getStringResource(R.string.e_invoice_please_enter_ic_number)
                    2 -> StringResUtils.getStringResource(R.string.e_invoice_please_enter_passport_number)
                    else -> StringResUtils.getStringResource(R.string.e_invoice_please_enter_business_registration_number)
                }

                isValid = false
            }
        }

        // SST 号，"NA" 表示无
        if (formState.phoneNumber.value.isEmpty()) {
            formState.zipCode.value = StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            formState.zipCode.value = ""
            // An SST value passes at 15 or more characters or as exactly "NA"; "NA " with a
            // trailing space is 3 characters and fails.
            if (formState.phoneNumber.value.length < 15 && formState.phoneNumber.value != "NA") {
                formState.zipCode.value = StringResUtils.getStringResource(R.string.e_invoice_please_enter_sst_number)
                isValid = false
            }
        }

        // Email is optional: empty clears the error, and a non-empty value must pass RegexUtils.isEmail.
        if (formState.district.value.isEmpty()) {
            formState.emailError.value = ""
        } else {
            formState.emailError.value = ""
            if (!RegexUtils.isEmail(formState.district.value)) {
                formState.emailError.value = StringResUtils.getStringResource(R.string.e_invoice_please_enter_email_address)
                isValid = false
            }
        }

        // name is checked with the telephone rule: empty is required, and fewer than 7 characters,
        // such as "12345", fails with the telephone message.
        if (formState.name.value.isEmpty()) {
            formState.lastName.value = StringResUtils.getStringResource(R.string.e_invoice_this_item_is_required)
            isValid = false
        } else {
            formState.lastName.value = ""
            if (formState.name.value.length < 7) {
                formState.lastName.value = StringResUtils.getStringResource(R.string.address_please_enter_valid_telephone)
                isValid = false
            }
        }

        // companyName and contactName share one error slot, stateName: both empty gives the
        // buyer-address message, only companyName empty the state message, and only contactName
        // empty the city message.
        if (formState.companyName.value.isEmpty() && formState.contactName.value.isEmpty()) {
            formState.stateName.value = StringResUtils.getStringResource(R.string.e_invoice_please_enter_buyer_address)
            isValid = false
        } else {
            formState.stateName.value = ""
            if (formState.companyName.value.isEmpty()) {
                formState.stateName.value = StringResUtils.getStringResource(R.string.e_invoice_please_select_state_address)
                isValid = false
            } else if (formState.contactName.value.isEmpty()) {
                formState.stateName.value = StringResUtils.getStringResource(R.string.e_invoice_please_enter_city_address)
                isValid = false
            }
        }

        return isValid
    }

    /**
     * The order of checks decides the state: missing configuration gives Error, a non-empty status
     * gives Completed with no network calls, otherwise Loading until the setting is read, then
     * Completed with no customer or the outcome of the customer detail fetch.
     */
    fun initData(model: InvoiceRequestModel?) {
        viewModelScope.launch {
            status = model?.status ?: ""
            customerId = model?.customer_id ?: ""
            orderId = model?.order_id ?: ""
            orderType = model?.order_type ?: ""
            // 是否设置getInvoicingInfoConfiguration
            if (model?.isSetupInvoicingInfoConfiguration != true) {
                customerState.value = null
                loadState.value = LoadState.Error
                return@launch
            }
            if (status.isNotEmpty()) {
                customerState.value = null
                loadState.value = LoadState.Completed
                return@launch
            }
            loadState.value = LoadState.Loading

            val setting = ShopUtil.getEInvoiceSetting(shopRepository)
            qrCodeInvoicing.value = setting?.invoicing_configuration?.qr_code_invoicing.toBoolean()

            // With no customer the form starts empty; a null customerState also makes
            // taxpayerUpdate send "" as the customer id and a list holding only the new entry.
            if (customerId.isEmpty()) {
                customerState.value = null
                loadState.value = LoadState.Completed
                return@launch
            }
            val result = crmRepository.customerDetail(customerId)

            // onSuccess and exceptionOrNull cover the two outcomes of the Result, so exactly one
            // of these blocks runs.
            result.onSuccess {
                customerState.value = it
                loadState.value = LoadState.Completed
            }

            // On failure loadState is set to Error.
            result.exceptionOrNull()?.let {
                customerState.value = null
                loadState.value = LoadState.Error
            }
        }
    }

    /**
     * Returns to the calling activity with RESULT_OK and an InvoiceResultModel(true) under the
     * "invoice_result" key, then closes it; no printer call is made here.
     */
    fun print(activity: Activity) {
        viewModelScope.launch {
            activity.setResult(
                Activity.RESULT_OK, Intent().putExtra(
                    "invoice_result",
                    InvoiceResultModel(true)
                )
            )
            activity.finish()
        }
    }

    /**
     * Returns null and leaves error messages in formState when validateForm fails. Otherwise maps
     * the form into the model; for example selectedIndex 2 yields the type "passport_no", and the
     * SST field becomes a single trn entry tagged "sst".
     */
    fun taxpayerInfo(): TaxpayerInfoModel? {
        if (validateForm()) {
            // 证件类型：IC、passport、business registration number
            val typeStr = when (formState.selectedIndex.value) {
                1 -> "ic_no"
                2 -> "passport_no"
                else -> "registration_no"
            }

            return TaxpayerInfoModel(
                formState.name.value,
                formState.firstName.value,
                formState.taxId.value,
                typeStr,
                formState.idNumber.value,
                formState.district.value,
                formState.additionalInfo.value,
                listOf(
                    TaxpayerInfoTrnModel(
                        formState.phoneNumber.value,
                        "sst",
                    )
                ),
                TaxpayerInfoAddressModel(
                    listOf(formState.streetAddress.value),
                    formState.contactName.value,
                    formState.country.value,
                    formState.addressLine3.value,
                    formState.companyName.value,
                )
            )
        }

        return null
    }

    /**
     * Shows a loading toast, issues the invoice for the stored order and the current shop id, then
     * replaces the loading toast with a success or error outcome. Three known exceptions set
     * errorTips to a specific message for the UI instead of the failure toast; onInvoiceFailure is
     * called before the loading toast is cancelled.
     */
    fun selectCustomerForInvoice(model: TaxpayerInfoModel, customerTaxPayerInfo: Boolean, onInvoiceSuccess: () -> Unit, onInvoiceFailure: () -> Unit) {
        viewModelScope.launch {
            ToastHelper.showLoading()
            val result = crmRepository.invoiceIssue(
                InvoiceIssueModel(
                    taxpayer_info = model,
                    order_id = orderId,
                    order_type = orderType,
                    shop_id = ShopUtil.getShopId2(shopRepository)
                )
            )

            result.onSuccess {
                it as Boolean
                ToastHelper.cancelToast()
                ToastHelper.showSuccess()
                // Tells history lists to refresh so the new invoice appears there.
                HistoryEventBus.sendRefreshHistoryList()
                onInvoiceSuccess()
            }

            result.exceptionOrNull()?.let {
                onInvoiceFailure()
                ToastHelper.cancelToast()
                when {
                    it is CrmRepeatedInvoicingException -> errorTips.value = StringResUtils.getStringResource(R.string.e_invoice_repeated_invoicing_tips)
                    it is CrmInvoicingCannotCanceledException -> errorTips.value = StringResUtils.getStringResource(R.string.e_invoice_invoicing_cannot_canceled_tips)
                    it is CrmInvoiceCannotIssuedException -> errorTips.value = StringResUtils.getStringResource(R.string.e_invoice_invoice_cannot_issued_tips)
                    else -> ToastHelper.showFailure()
                }
            }

            // 是否为顾客保存开票信息
            if (customerTaxPayerInfo) {
                // taxpayerUpdate starts its own coroutine, so saving runs after the issue result
                // is handled and does not delay it.
                taxpayerUpdate(model)
            }
        }
    }

    /**
     * Sends the customer's existing taxpayer_info_list with the new entry appended at the end;
     * there is no duplicate check, so saving the same data twice stores it twice. Only failure is
     * reported, as a failure toast.
     */
    private fun taxpayerUpdate(taxpayerInfo: TaxpayerInfoModel) {
        viewModelScope.launch {
            val customerIdstr = customerState.value?.user_id ?: ""
            val list =  arrayListOf<TaxpayerInfoModel>().apply {
                addAll(customerState.value?.taxpayer_info_list ?: listOf())
                add(taxpayerInfo)
            }

            val body = UpdateTaxpayerInfoModel(
                taxpayer_info_list = list,
                customerIdstr
            )
            crmRepository.taxpayerUpdate(body).exceptionOrNull()?.let {
                ToastHelper.showFailure()
            }
        }
    }

    /**
     * Declared after the methods that write it, but as a property initializer it is set during
     * construction, before any coroutine here can run.
     */
    val errorTips = mutableStateOf("")

    /** Same as [loadState], for callers that call it. */
    fun loadState(): MutableState<LoadState> = loadState

    /** The invoice status of the order ("invoiced", "under_review", "voided" or "" for none). */
    fun currentPage(): String = status

    /** Same as [initData]. */
    fun loadInvoiceRequest(model: InvoiceRequestModel?) = initData(model)

    /** The taxpayer data entered in the form, or null when it does not pass validation. */
    fun currentTaxpayer(): TaxpayerInfoModel? = taxpayerInfo()
}
