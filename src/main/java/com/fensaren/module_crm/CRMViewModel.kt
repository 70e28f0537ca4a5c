/*
 * Backs the customer-management screens. It pages the customer list, checks and saves the
 * add-customer form, and adds, updates or deletes delivery addresses. It also loads tags, payment
 * channels and the top-up setting, and emits events or opens scanners. Nearly every method
 * launches on viewModelScope and reports back through callbacks, toasts or Compose state that the
 * screens observe. Shared state ties the methods together: filterState's tabIndex picks one of two
 * sets of event and scan-type names, queryParams feeds the paging flow, and activity must be
 * attached before printer scanning. The last block exposes the same operations under other names,
 * so setFilter (or setFilterState) should run before any tab-dependent call.
 */
package com.fensaren.module_crm

import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import app.common.ui.CommonToastState
import app.common.ui.SecondaryEventHolder
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.customer.state.CustomerFormState
import app.customer.state.CustomerListState
import app.customer.state.CustomerScreenState
import app.customer.state.TopUpState
import app.order.cache.CheckoutNavigator
import app.payment.PayChannelFormatter
import app.payment.excludedEnums
import app.printer.helper.PrinterHelper
import app.register.RegisterFormData
import app.shift.ShopSettingsStore
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.dialog.DatePickerDialog
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import nfc.navigation.NfcScanNavigator
import login.LoginService
import java.util.regex.Pattern

/**
 * Lint flags the Activity kept in the activity field as a possible leak, and this annotation
 * silences that warning for the whole class.
 */
@SuppressLint("StaticFieldLeak")
class CRMViewModel(
    val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val userRepository: UserRepository,
    val crmRepository: CRMRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel() {

    /**
     * Set only through setFilter. A tabIndex of 1 selects the plain event and scan-type names; any
     * other index, or a null state, selects the "_2" variants.
     */
    var filterState: CustomerScreenState? = null
        private set
    /**
     * Built by getCustomerList from queryParams and cached in viewModelScope, so collectors share
     * one paging stream for the ViewModel's lifetime.
     */
    var customerPagingFlow: Flow<PagingData<CustomerModel>>? = null
    /**
     * Assigned by the hosting screen. Every refresh call here goes through ?. and does nothing
     * while it is null.
     */
    var pagingItems: LazyPagingItems<CustomerModel>? = null
    /**
     * Needed by startScan for printer-based scanning; without it, scanning falls back to the
     * common scan screen.
     */
    var activity: Activity? = null
    var loadingDialog: DatePickerDialog? = null

    // cache params
    private val queryParams = mutableMapOf<String, Any>()

    // Customer list loading state
    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
        /**
         * Only getCustomerList moves it from NoLoading to Loading to Completed. No method here
         * sets it back, so the paging flow is built once.
         */
        private set

    // filtered open payment methods
    val filteredPayChannelList = mutableStateListOf<PayChannelListModel>()
    // all open payment methods
    val openPayChannelList = mutableStateListOf<PayChannelListModel>()

    // allow top up at cashier (reactive state)
    val allowTopUpAtCashier = mutableStateOf(false)

    /**
     * Reads the user held in ShopSettingsStore rather than asking userRepository or loginService.
     */
    fun getCurrentUser(): User? = ShopSettingsStore.currentUser.value

    // load payment methods
    fun getPaymentMethodList() {
        // Both lists are cleared and refilled only when the shop settings load. A null result
        // leaves the previous contents in place.
        viewModelScope.launch {
            val shopSettingModel = ShopUtil.getShopFullSetting(shopRepository)
            if (shopSettingModel != null) {
                filteredPayChannelList.clear()
                openPayChannelList.clear()

                // Example: channels A (open, excluded enum), B (open) and C (closed) give
                // filteredPayChannelList [B] and openPayChannelList [A, B].
                val allowedChannels = shopSettingModel.payChannelList
                    .filter { it.enum !in PayChannelFormatter.excludedEnums() }

                allowedChannels
                    .filter { it.is_open }
                    .forEach { filteredPayChannelList.add(it) }

                // Built from the full channel list, so excluded enums stay in openPayChannelList
                // as long as they are open.
                shopSettingModel.payChannelList
                    .filter { it.is_open }
                    .forEach { openPayChannelList.add(it) }
            }
        }
    }


    // load customer tags
    fun getTagList(state: CustomerFormState, selectTag: String = "") {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId2(shopRepository)
            // The shop id is resolved first because the tag request is scoped to the shop.
            val tagListResult = crmRepository.getTagList(shopId = shopId)

            // On failure nothing changes: tagOptions, selectedTags and tags keep their old
            // contents.
            if (tagListResult.isSuccess) {
                val tags = tagListResult.getOrNull()
                state.tagOptions.clear()

                if (tags != null) {
                    // filter and auto-select tags named selectTag
                    val matchingTags = tags.filter { it.name == selectTag }
                    if (matchingTags.isNotEmpty()) {
                        // selectedTags is appended to and never cleared here, so a tag already
                        // selected is added again when its name matches selectTag.
                        state.selectedTags.addAll(matchingTags)
                    }

                    // add all tags
                    state.tagOptions.addAll(tags)
                }

                // trigger filtering with current source
                filterTags(state, state.source.value)
            }
        }
    }

    // load top-up configuration from API
    fun getTopUpSetting() {
        viewModelScope.launch {
            val loginUser = getCurrentUser()
            // With no signed-in user, or no supplier id, an empty id is sent.
            val supplierIds = loginUser?.supplierId ?: ""
            val result = crmRepository.getTopUpSetting(supplierIds)
            // A success with a null setting turns the flag off. A failure leaves the previous
            // value untouched.
            result.onSuccess { setting ->
                allowTopUpAtCashier.value = setting?.allow_top_up_at_cashier ?: false
            }
        }
    }

    // email validation
    fun isValidEmail(email: String): Boolean {
        val pattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
        val emailMatcher = Regex(pattern)
        return emailMatcher.matches(email)
    }

    // send delete customer event
    fun onDeleteCustomer() {
        viewModelScope.launch {
            // The event name depends on the tab, so listeners for each tab react only to their own
            // deletion event.
            SecondaryEventHolder.eventFlow.emitWithDebugLog(
                EventModel(
                    if (filterState?.tabIndex == 1) {
                        "crm_event_delete_customer"
                    } else {
                        "crm_event_delete_customer_2"
                    }
                )
            )
        }
    }

    // check member card
    fun checkMemberCard(
        channelName: String,
        memberCard: String,
        callBack: ((Boolean) -> Unit)?
    ) {
        viewModelScope.launch {
            // The task is invoked at once with this ViewModel, and callBack may be null.
            ReadCustomerDetailTask(channelName, memberCard, callBack, this@CRMViewModel)()
        }
    }

    // refresh customer list
    fun refreshCustomerList(searchKey: String = "") {
        viewModelScope.launch {
            // Rewrites queryParams with the new search before asking the pager to reload.
            customerListQueryParams(searchKey)
            pagingItems?.refresh()
        }
    }

    // reload customer for topup
    fun reloadActiveCustomerByTopUp(state: TopUpState, onReload: () -> Unit) {
        viewModelScope.launch {
            // Runs inside viewModelScope so the work is cancelled along with the ViewModel.
            TopUpCustomerTask(state, this@CRMViewModel, onReload)
        }
    }

    // reload customer tags
    fun reloadCustomerTags(state: TopUpState, onReload: () -> Unit) {
        viewModelScope.launch {
            // Runs inside viewModelScope, so the work is cancelled along with the ViewModel.
            CustomerTagReloadTask(state, this@CRMViewModel, onReload)
        }
    }

    fun filterTags(state: CustomerFormState, searchKey: String) {
        // An empty key shows every loaded option.
        if (searchKey.isEmpty()) {
            state.tags.clear()
            state.tags.addAll(state.tagOptions)
            return
        }

        // Case-insensitive substring match; for example, "vip" matches "VIP Gold".
        val matchingTags = state.tagOptions.filter {
            it.name.contains(searchKey, ignoreCase = true)
        }
        state.tags.clear()
        state.tags.addAll(matchingTags)
    }

    // start qr scan
    fun startScan() {
        viewModelScope.launch {
            // Printer scanning is tried only when an activity is attached. It uses the shop's
            // universal receipt printers and the tab's scan type.
            val usedPrinter = if (activity != null) {
                // Copied to a local so the same instance is used even if activity changes while
                // the printers are fetched.
                val scanActivity = activity!!
                val shopId = ShopUtil.getShopId2(shopRepository)
                val usbList = printerRepository.getUniversalReceiptPrinters(shopId)
                PrinterHelper.startScanOnPrinters(
                    scanActivity,
                    usbList,
                    if (filterState?.tabIndex == 1) "scan_type_crm" else "scan_type_crm_2"
                )
            } else {
                // With no activity, the printer path counts as not used, so the common scan always
                // opens.
                false
            }

            // Also reached when startScanOnPrinters returns false. The common scan screen then
            // gets the same tab-based scan type.
            if (!usedPrinter) {
                CheckoutNavigator.openCommonScan(
                    if (filterState?.tabIndex == 1) "scan_type_crm" else "scan_type_crm_2"
                )
            }
        }
    }

    // start nfc scan
    fun toNfcScanPage() {
        viewModelScope.launch {
            // The NFC page is handed the tab-specific event name under which the card number will
            // be reported back.
            NfcScanNavigator.openNfcScan(
                if (filterState?.tabIndex == 1) "crm_event_nfc_card_number" else "crm_event_nfc_card_number_2"
            )
        }
    }

    // select customer
    fun chooseCustomer(customer: CustomerModel) {
        viewModelScope.launch {
            // Invoked immediately with the customer and this ViewModel.
            ChooseCustomerEventTask(customer, this@CRMViewModel)()
        }
    }

    fun addDeliveryAddress(
        userId: String,
        deliveryAddress: CustomerDeliveryAddress,
        onAddSuccess: (CustomerModel) -> Unit
    ) {
        viewModelScope.launch {
            // The loading toast is dismissed only on the full success path. The failure paths just
            // show a failure toast.
            ToastHelper.showLoading()

            // The address is wrapped in a one-element list because the request type takes a list
            // of addresses.
            val addResult = crmRepository.addDeliveryAddress(
                AddCustomerDeliveryAddress(userId, listOf(deliveryAddress))
            )

            if (addResult.isSuccess) {
                // After the add, the customer detail is fetched again so the callback receives the
                // server's current copy, addresses included.
                val newDetailResult = crmRepository.customerDetail(userId)
                if (newDetailResult.isSuccess) {
                    // Safe to unwrap here because isSuccess was checked just above.
                    val newCustomerDetail = newDetailResult.getOrThrow()
                    ToastHelper.dismiss()
                    ToastHelper.showSuccess()
                    onAddSuccess(newCustomerDetail)
                }

                if (newDetailResult.isFailure) {
                    ToastHelper.showFailure()
                }
            }

            if (addResult.isFailure) {
                ToastHelper.showFailure()
            }
        }
    }

    // save customer
    fun saveCustomer(
        state: CustomerFormState,
        fromRegisterScreen: Boolean,
        onSuccess: ((CustomerModel) -> Unit)? = null,
        onError: ((msg: String) -> Unit)? = null
    ) {
        // Each check below returns before anything is launched, so a rejected form sends no
        // request.
        val addCustomerParams = CustomerModel()

        if (state.name.value.isEmpty()) {
            state.phone.value = StringResUtils.getStringResource(R.string.customer_input_name_tip)
            return
        } else {
            addCustomerParams.name = state.name.value
        }

        // validate phone number
        if (state.idNumber.value.isNotEmpty() && !isValidPhone(state.idNumber.value)) {
            ToastHelper.showErrorRes(R.string.customer_phone_error)
            return
        } else {
            addCustomerParams.phone = state.idNumber.value.ifEmpty { null }
        }

        // validate email
        if (state.remark.value.isNotEmpty() && !isValidEmail(state.remark.value)) {
            ToastHelper.showErrorRes(R.string.customer_email_error)
            return
        } else {
            addCustomerParams.email = state.remark.value.ifEmpty { null }
        }

        // The province text is sent as a one-element address list only when non-empty; otherwise
        // the model's default is kept.
        if (state.province.value.isNotEmpty()) {
            addCustomerParams.address = listOf(state.province.value)
        }
        if (state.selectedTags.isNotEmpty()) {
            // Only tag ids are sent, not the tag objects.
            addCustomerParams.tag_ids = state.selectedTags.map { it.id }
        }

        addCustomerParams.remark = state.address.value.ifEmpty { null }
        addCustomerParams.member_card = state.code.value.ifEmpty { null }
        // A value of zero or below leaves birthday null.
        addCustomerParams.birthday = state.points.value.takeIf { it > 0 }

        // add delivery address
        if ((state.deliveryAddress.value.contact_name ?: "").isNotEmpty()) {
            addCustomerParams.delivery_address = listOf(state.deliveryAddress.value)
        }

        viewModelScope.launch {
            // The built model, form state, callbacks and the fromRegisterScreen flag go to
            // AddCustomerCoroutine for the request.
            AddCustomerCoroutine(
                addCustomerParams,
                this@CRMViewModel,
                state,
                onSuccess,
                fromRegisterScreen,
                onError
            )
        }
    }

    // add customer with delivery address
    fun addCustomerAndSelect(
        addrId: String?,
        deliveryAddress: CustomerDeliveryAddress,
        onAddSuccess: (CustomerModel) -> Unit,
        onError: ((msg: String) -> Unit)?
    ) {
        viewModelScope.launch {
            // Runs in viewModelScope with the optional address id and both callbacks.
            AddCustomerWithAddressTask(addrId, deliveryAddress, this@CRMViewModel, onAddSuccess, onError)
        }
    }

    // load customer detail
    fun loadCustomerDetail(state: CustomerFormState) {
        viewModelScope.launch {
            // Runs in viewModelScope with the form state.
            AddTagCoroutine(state, this@CRMViewModel)
        }
    }

    // CDS customer login
    fun cdsLogin(
        loginInput: String,
        onSuccess: ((CustomerModel) -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            // The progress toast is shown before the shop id is resolved. Every outcome below
            // hides it first.
            CommonToastState.showToast()

            val shopId = ShopUtil.getShopId2(shopRepository)
            val result = crmRepository.getCustomer(
                shopId,
                loginInput,
                !loginInput.contains('@'),
                loginInput.contains('@')
            )

            result.onSuccess { customer ->
                CommonToastState.hideToast()
                // A success carrying no customer ends here silently, after the toast is hidden.
                customer ?: return@onSuccess
                // A caller-supplied onSuccess replaces the default success toast.
                if (onSuccess != null) {
                    onSuccess.invoke(customer)
                } else {
                    CommonToastState.showSuccess()
                }
            }

            result.onFailure { ex ->
                CommonToastState.hideToast()
                // With onFailure given, no error toast is shown. Otherwise an API exception's own
                // message is shown when available.
                if (onFailure != null) {
                    onFailure.invoke()
                } else {
                    if (ex is CommonApiException) {
                        CommonToastState.showError(ex.msg)
                    } else {
                        CommonToastState.showError()
                    }
                }
            }
        }
    }

    // CDS register coroutine
    fun cdsRegister(
        data: RegisterFormData,
        onSuccess: ((CustomerModel) -> Unit)?,
        onError: ((Throwable, Int) -> Unit)?
    ) {
        viewModelScope.launch {
            // Runs in viewModelScope with the form data and both callbacks.
            CdsRegisterCoroutine(data, this@CRMViewModel, onSuccess, onError)
        }
    }

    // set filter state
    fun setFilter(state: CustomerScreenState) {
        // Set synchronously before the launch, so tab-dependent methods called right after already
        // see the new tabIndex.
        filterState = state

        viewModelScope.launch {
            CheckPermissionCoroutine(state)
        }
    }

    // phone validation
    fun isValidPhone(num: String): Boolean {
        // Digits only, matched over the whole string: "0123" passes, while "+46 70" and "" fail.
        return Pattern.compile("[0-9]+").matcher(num).matches()
    }

    fun deleteDeliveryAddress(
        userId: String,
        addressIds: List<String>,
        onDeleteSuccess: (CustomerModel) -> Unit
    ) {
        viewModelScope.launch {
            // Same flow as addDeliveryAddress: the detail is refetched after the delete, and the
            // loading toast is dismissed only on full success.
            ToastHelper.showLoading()

            // Every id in addressIds is sent in a single request for this user.
            val deleteResult = crmRepository.deleteDeliveryAddress(addressIds, userId)

            if (deleteResult.isSuccess) {
                val newDetailResult = crmRepository.customerDetail(userId)
                if (newDetailResult.isSuccess) {
                    // Unwrapping is safe here because isSuccess was checked just above.
                    val newCustomerDetail = newDetailResult.getOrThrow()
                    ToastHelper.dismiss()
                    ToastHelper.showSuccess()
                    onDeleteSuccess(newCustomerDetail)
                }

                if (newDetailResult.isFailure) {
                    ToastHelper.showFailure()
                }
            }

            if (deleteResult.isFailure) {
                ToastHelper.showFailure()
            }
        }
    }

    fun updateDeliveryAddress(
        userId: String,
        deliveryAddress: CustomerDeliveryAddress,
        onAddSuccess: (CustomerModel) -> Unit
    ) {
        viewModelScope.launch {
            // Same flow as addDeliveryAddress, but for a single address changed in place.
            ToastHelper.showLoading()

            // The address goes in as a single object, not wrapped in a list as the add request is.
            val updateResult = crmRepository.updateDeliveryAddress(
                UpdateCustomerDeliveryAddress(userId, deliveryAddress)
            )

            if (updateResult.isSuccess) {
                val newDetailResult = crmRepository.customerDetail(userId)
                if (newDetailResult.isSuccess) {
                    // Unwrapping is safe here because isSuccess was checked just above.
                    val newCustomerDetail = newDetailResult.getOrThrow()
                    ToastHelper.dismiss()
                    ToastHelper.showSuccess()
                    onAddSuccess(newCustomerDetail)
                }

                if (newDetailResult.isFailure) {
                    ToastHelper.showFailure()
                }
            }

            if (updateResult.isFailure) {
                ToastHelper.showFailure()
            }
        }
    }

    /**
     * Call this before the screen collects customerPagingFlow; until it completes, the flow is
     * null.
     */
    fun getCustomerList(state: CustomerListState) {
        viewModelScope.launch {
            // This guard means only the first call builds the flow. Later calls, whatever their
            // search text, do nothing.
            if (loadState.value == LoadState.NoLoading) {
                // Set to Loading State
                loadState.value = LoadState.Loading

                // cache params
                customerListQueryParams(state.searchText.value)
                // The map passed in is the same queryParams instance that refreshCustomerList
                // later rewrites.
                customerPagingFlow = crmRepository.getCustomerPagingFlow(queryParams).cachedIn(viewModelScope)

                // Loading completed
                loadState.value = LoadState.Completed
            }
        }
    }

    // build query params
    private suspend fun customerListQueryParams(searchKey: String) {
        // Each call overwrites the same keys, so only the latest search is kept.
        val shopId = ShopUtil.getShopId2(shopRepository)
        queryParams["shop_id"] = shopId
        queryParams["key_word"] = searchKey
        // Both keyword keys always carry the same search text.
        queryParams["key_word_v2"] = searchKey
    }

    // ---- the same members under the names the screens that host the customer dialogs use ----

    /** Attaches the hosting activity (printer scan needs it). */
    @JvmName("attachActivity")
    fun setActivity(activity: Activity?) {
        // The JvmName is needed because the public activity property already generates a
        // setActivity setter with this JVM signature.
        this.activity = activity
    }

    /** Same as [setFilter]. */
    @JvmName("attachFilterState")
    fun setFilterState(state: CustomerScreenState) = setFilter(state)

    /** Looks the customer up by phone (or email) and hands it to [onSuccess]; same as [cdsLogin]. */
    fun bindCustomer(phone: String, onSuccess: ((CustomerModel) -> Unit)?) = cdsLogin(phone, onSuccess)

    /** Same as [bindCustomer]. */
    fun findCustomerByPhone(phone: String, onSuccess: ((CustomerModel) -> Unit)?) = cdsLogin(phone, onSuccess)

    /** The signed-in user (same as [getCurrentUser]). */
    val user: User?
        get() = getCurrentUser()

    /**
     * Plain-function form of the user property, for callers that want a method.
     */
    fun currentUser(): User? = getCurrentUser()

    /** Makes [customer] the chosen customer (emits the choose-customer event); null does nothing. */
    fun selectCustomer(customer: CustomerModel?) {
        // Null is ignored so callers can pass an optional selection directly.
        if (customer != null) chooseCustomer(customer)
    }

    /** Reloads the tag options and selects the tags named [selectTag] (same as [getTagList]). */
    fun loadCustomerTags(state: CustomerFormState, selectTag: String = "") = getTagList(state, selectTag)

    /** Adds the tag typed into the form (same as [loadCustomerDetail]). */
    fun saveTags(state: CustomerFormState) = loadCustomerDetail(state)

    /** Clears the chosen customer (same as [onDeleteCustomer]). */
    fun deleteCustomer() = onDeleteCustomer()

    /** Reloads the customer list with its current search (same as [refreshCustomerList]). */
    fun reloadCustomers() {
        // Unlike refreshCustomerList, this leaves queryParams unchanged, so the list reloads with
        // the search last stored.
        viewModelScope.launch {
            pagingItems?.refresh()
        }
    }

    /**
     * Saves the add-customer form; [showToast] marks a save from the customer list, whose new
     * customer is chosen at once. [onFinished] gets the saved customer.
     */
    fun saveCustomer(state: CustomerFormState, showToast: Boolean, onFinished: ((CustomerModel?) -> Unit)? = null) =
        saveCustomer(state, showToast, onFinished?.let { finished -> { customer: CustomerModel -> finished(customer) } }, null)

    /** Same as [addCustomerAndSelect]: saves [dto] for [customerId], or a new customer from it. */
    fun addCustomerWithAddress(
        customerId: String?,
        dto: CustomerDeliveryAddress,
        block: (CustomerModel) -> Unit,
        onError: ((msg: String) -> Unit)?
    ) = addCustomerAndSelect(customerId, dto, block, onError)

    /** Looks a customer up by phone, email or keyword (same as [cdsLogin]). */
    fun queryCustomer(
        loginInput: String,
        onSuccess: ((CustomerModel) -> Unit)? = null,
        onFailure: (() -> Unit)? = null
    ) = cdsLogin(loginInput, onSuccess, onFailure)

    /** Signs up the customer entered on the customer display (same as [cdsRegister]). */
    fun registerCustomer(
        data: RegisterFormData,
        onSuccess: ((CustomerModel) -> Unit)?,
        onError: ((Throwable, Int) -> Unit)?
    ) = cdsRegister(data, onSuccess, onError)
}
