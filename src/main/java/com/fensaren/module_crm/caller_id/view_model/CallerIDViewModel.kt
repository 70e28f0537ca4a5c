/*
 * Holds the Compose state and actions for the caller ID feature. updateData reads saved settings
 * from CacheStore, and the setters write them back. Each incoming number is stored as a
 * CallerIDEntity row, keyed by getCompanyId. After every change the rows are reloaded into the
 * shared CallerIdState lists and its counter. Looking up a caller loads the customer and their
 * orders from CRMRepository. Choosing an order type opens the order screen. Every settings change
 * ends with startListenCallerId, which emits the event that starts listening.
 */
package com.fensaren.module_crm.caller_id.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callerid.CallerIdState
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.crm.repository.CallerIDRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.export_db.entity.CallerIDEntity
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.R
import com.fensaren.project_common.cache.CacheStore
import app.common.ui.ToastManager
import ext.BooleanUtils
import app.customer.state.CustomerFormState
import kotlinx.coroutines.launch
import app.order.route.OrderHistoryNavigator
import app.order.route.OrderNavigator
import app.shift.ShopSettingsStore
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import login.LoginService

class CallerIDViewModel(
    private val shopRepository: ShopRepository,
    private val loginService: LoginService,
    private val crmRepository: CRMRepository,
    private val callerIDRepository: CallerIDRepository
) : ViewModel() {

    var positionX = 0f
    var positionY = 0f

    /**
     * The three settings fields are overwritten by updateData with saved values. Their defaults
     * are false, 0 and an empty string.
     */
    var callerIdEnabled = mutableStateOf(false)
    var brandId = mutableStateOf(0)
    var portString = mutableStateOf("")

    val showCallerIdDialog = mutableStateOf(false)

    /**
     * This flag is private so the UI reads it through getShowOrderTypeDialog and changes it only
     * through setShowOrderTypeDialog. The same pattern applies to showCustomerDetail.
     */
    private val showOrderTypeDialog = mutableStateOf(false)
    var selectedCustomer = mutableStateOf<CustomerModel?>(null)

    //历史记录和加载状态
    val callerIdLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    // 用户详情相关状态
    private val showCustomerDetail = mutableStateOf(false)
    var customerDetail = mutableStateOf<CustomerModel?>(null)
    val customerDetailLoadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val customerOrders = mutableStateListOf<CustomerOrderModel>()
    val selectedOrderIndex = mutableStateOf<Int?>(null)

    /**
     * phoneDialog is the same instance that addCustomerDialog returns, so both names refer to one
     * form.
     */
    var phoneSearchState = CustomerFormState()
    var phoneDialog = CustomerFormState()

    /**
     * Written only by setPhoneAndShowDialog. It holds the last phone put into the add-customer
     * form.
     */
    var phone = ""

    fun getShowCustomerDetail(): Boolean {
        return showCustomerDetail.value
    }

    fun getShowOrderTypeDialog(): Boolean {
        return showOrderTypeDialog.value
    }

    /**
     * The work is ordered so saved settings are loaded before the caller list is refreshed and the
     * listen event is emitted. The callback passed to updateData runs only after all three reads
     * finish.
     */
    fun initData() {
        viewModelScope.launch {
            updateData {
                updateShowCallerIdDialog()
                startListenCallerId()
            }
        }
    }

    fun setPhoneAndShowDialog(phone: String) {
        this.phone = phone
        // Resets the form with the number filled in, then turns on its default-address option.
        phoneDialog.resetForm(phone = phone)
        phoneDialog.setDefaultAddress(use = true)
    }

    /**
     * index must be valid for customerOrders, because the list is read directly at that position.
     * The index is stored even when the order has no order_id, but the detail screen opens only
     * when order_id is non-null.
     */
    fun selectCustomerOrder(index: Int) {
        viewModelScope.launch {
            selectedOrderIndex.value = index
            val order = customerOrders[index]
            order.order_id?.let {
                OrderHistoryNavigator.openOrderDetail(
                    it,
                    customerDetail.value
                )
            }
        }
    }

    /**
     * Clears the shared loading flag and hides both dialogs before navigating. This opens the
     * order screen with type "self_delivery" for the given customer.
     */
    fun selectOrderTypeDelivery(customer: CustomerModel) {
        viewModelScope.launch {
            CallerIdState.loading.value = false
            setShowOrderTypeDialog(false)
            setShowCustomerDetail(false)
            OrderNavigator.openCommonOrder(
                EmptyPlaceOrderParamsModel(
                    orderType = "self_delivery",
                    userInfo = customer
                )
            )
        }
    }

    /**
     * Does the same as selectOrderTypeDelivery, except the order type is "take-away".
     */
    fun selectOrderTypeTakeaway(customer: CustomerModel) {
        viewModelScope.launch {
            CallerIdState.loading.value = false
            setShowOrderTypeDialog(false)
            setShowCustomerDetail(false)
            OrderNavigator.openCommonOrder(
                EmptyPlaceOrderParamsModel(
                    orderType = "take-away",
                    userInfo = customer
                )
            )
        }
    }

    /**
     * Uses the same fallback as updateData. For example, updateBrand(0) with an empty port sets
     * the port to "3520", while updateBrand(1) leaves it empty.
     */
    fun updateBrand(brand: Int) {
        brandId.value = brand
        if (brandId.value == 0 && portString.value.isEmpty()) {
            portString.value = "3520"
        }
    }

    fun setShowCustomerDetail(show: Boolean) {
        showCustomerDetail.value = show
    }

    fun setShowOrderTypeDialog(show: Boolean) {
        showOrderTypeDialog.value = show
    }

    /**
     * The state changes right away. The new value is saved under "preference_key_caller_id" before
     * the listen event is emitted.
     */
    fun setCallerIdEnabled(status: Boolean) {
        callerIdEnabled.value = status
        viewModelScope.launch {
            CacheStore.putBoolean(
                Utils.getApp(),
                "preference_key_caller_id",
                status
            )
            startListenCallerId()
        }
    }

    /**
     * The port and brand are saved even when the port is empty. In that case only the toast
     * differs, showing the setup tip as a failure, and the listen event is still emitted.
     */
    fun setupCallerIDPort() {
        viewModelScope.launch {
            CacheStore.putString(
                Utils.getApp(),
                "preference_key_caller_id_port_string",
                portString.value
            )
            CacheStore.putInt(
                Utils.getApp(),
                "preference_key_caller_id_brand",
                brandId.value
            )
            if (portString.value.isNotEmpty()) {
                ToastHelper.showInfoDefault()
            } else {
                ToastHelper.showFailure(R.string.callerid_setting_setup_tips)
            }
            startListenCallerId()
        }
    }

    /**
     * Stores the customer and opens the order-type dialog. The selectOrderType methods take the
     * customer as an argument instead of reading selectedCustomer.
     */
    fun selectCustomer(customer: CustomerModel) {
        selectedCustomer.value = customer
        setShowOrderTypeDialog(true)
    }

    /**
     * Clears the previous customer and orders, then opens the detail panel in the Loading state so
     * stale data never shows. If the lookup fails, the state becomes Completed with customerDetail
     * still null.
     */
    fun showCustomerDetail(phone: String) {
        viewModelScope.launch {
            customerDetail.value = null
            customerOrders.clear()
            setShowCustomerDetail(true)
            customerDetailLoadState.value = LoadState.Loading
            val customerResponse = crmRepository.customerDetailFromPhone(phone, ShopUtil.getShopId2(shopRepository))
            if (customerResponse.isSuccess) {
                // A successful lookup removes this number's caller row. deleteCallerId runs in its
                // own coroutine, so this code does not wait for it.
                val customerDetailInfo = customerResponse.getOrThrow()
                //删除该号码的记录
                deleteCallerId(phone)
                customerDetail.value = customerDetailInfo
                customerDetailLoadState.value = LoadState.Completed

                //查询该客户的订单信息
                customerOrders.clear()
                // Orders are loaded only when the customer has a user_id. If the order request
                // fails, the list stays empty and the load state is already Completed.
                customerDetailInfo.user_id?.let {
                    val crmOrderList = crmRepository.getCrmUserOrder(it, ShopUtil.getShopId2(shopRepository))
                    if (crmOrderList.isSuccess) {
                        crmOrderList.getOrNull()?.let { orders ->
                            customerOrders.addAll(orders)
                        }
                    }
                }

            } else {
                customerDetailLoadState.value = LoadState.Completed
            }
        }
    }

    /** 获取保存的数据 */
    fun updateData(onUpdate: () -> Unit) {
        // The saved values are read in order with defaults false, 0 and an empty string. The port
        // fallback is applied afterwards, so a saved brand 0 with no port comes back as "3520".
        viewModelScope.launch {
            callerIdEnabled.value = CacheStore.getBoolean(
                Utils.getApp(),
                "preference_key_caller_id",
                false
            )
            brandId.value = CacheStore.getInt(
                Utils.getApp(),
                "preference_key_caller_id_brand",
                0
            )
            portString.value = CacheStore.getString(
                Utils.getApp(),
                "preference_key_caller_id_port_string",
                ""
            )
            if (brandId.value == 0 && portString.value.isEmpty()) {
                portString.value = "3520"
            }
            // Runs only after every read above has finished.
            onUpdate.invoke()
        }
    }

    /**
     * Replaces the shared pending-card list with the stored rows the repository returns for this
     * company. An empty result still clears the list. The counter is then refreshed in a separate
     * coroutine.
     */
    fun updateShowCallerIdDialog() {
        viewModelScope.launch {
            //将需要弹窗的显示出来
            val callerIds = callerIDRepository.getCallerIdList(getCompanyId())
            if (callerIds.isNotEmpty()) {
                CallerIdState.callerIds.clear()
                CallerIdState.callerIds.addAll(callerIds)
            } else {
                CallerIdState.callerIds.clear()
            }
            fetchUnHandledCallerIdCount()
        }
    }

    /** 添加新的callerId */
    fun addCallerId(phone: String) {
        // Returns without recording anything unless BooleanUtils.isTrue accepts the shop's
        // caller_id feature setting.
        val callerIdStatus = ShopSettingsStore.shopOperateSettings.value?.feature_setting?.caller_id
        if (!BooleanUtils.isTrue(callerIdStatus)) {
            return
        }
        viewModelScope.launch {
            // Strips every non-digit character, so "(12) 345-67" becomes "1234567". The lookup and
            // the stored row both use this form.
            val numbersOnly = phone.filter { it.isDigit() }
            val customerDetailResponse = crmRepository.customerDetailFromPhone(numbersOnly, ShopUtil.getShopId2(shopRepository))
            if (customerDetailResponse.isSuccess) {
                val customerDetail = customerDetailResponse.getOrThrow()
                // For a known caller, the row also stores the customer's id, name and avatar, with
                // a null id or avatar saved as "". Both timestamps are set to now, and
                // is_show_dialog is true so the number shows as a pending card.
                val callerIDEntity = CallerIDEntity(
                    companyId = getCompanyId(),
                    phone = numbersOnly,
                    user_id = customerDetail.user_id ?: "",
                    user_name = customerDetail.name,
                    user_image = customerDetail.avatar ?: "",
                    is_show_dialog = true,
                    firstTimeInMillis = System.currentTimeMillis(),
                    lastTimeInMillis = System.currentTimeMillis(),
                )
                callerIDRepository.insertCallerId(callerIDEntity)
            } else {
                // When the lookup fails, the row holds only the company, the number, the card flag
                // and the timestamps.
                val callerIDEntity = CallerIDEntity(
                    companyId = getCompanyId(),
                    phone = numbersOnly,
                    is_show_dialog = true,
                    firstTimeInMillis = System.currentTimeMillis(),
                    lastTimeInMillis = System.currentTimeMillis(),
                )
                callerIDRepository.insertCallerId(callerIDEntity)
            }
            // Both the pending list and the history list are reloaded after the insert, each in
            // its own coroutine.
            updateShowCallerIdDialog()
            getAllCallerIdEntityList()
        }
    }

    /**
     * Deletes by company and phone, then reloads both shared lists.
     */
    fun deleteCallerId(phone: String) {
        viewModelScope.launch {
            callerIDRepository.deleteCallerId(getCompanyId(), phone)
            updateShowCallerIdDialog()
            getAllCallerIdEntityList()
        }
    }

    /**
     * Sets callerIdLoadState to Completed even when no rows are found. An empty history therefore
     * ends as a cleared list, not a loading state.
     */
    fun getAllCallerIdEntityList() {
        viewModelScope.launch {
            val callerIds = callerIDRepository.getAllCallerId(getCompanyId())
            if (callerIds.isNotEmpty()) {
                CallerIdState.historyCallerIds.clear()
                CallerIdState.historyCallerIds.addAll(callerIds)
            } else {
                CallerIdState.historyCallerIds.clear()
            }
            callerIdLoadState.value = LoadState.Completed
        }
    }

    // 优先使用用户的 supplierId，否则使用店铺 id
    private suspend fun getCompanyId(): String {
        // All repository calls are keyed by this value. It is the user's supplierId when present,
        // otherwise the shop id from ShopUtil.getShopId2.
        val supplierId = loginService.getUserInfo()?.user?.supplierId
        val shopId: String = supplierId ?: ShopUtil.getShopId2(shopRepository)
        return shopId
    }

    private fun fetchUnHandledCallerIdCount() {
        viewModelScope.launch {
            CallerIdState.counter.value = callerIDRepository.getUnHandledCount(getCompanyId())
        }
    }

    /**
     * The in-memory cards are cleared first so the UI hides them at once. Each stored pending row
     * is then marked is_show_dialog = false and saved, and both lists are reloaded.
     */
    fun handleLaterAllCallerId() {
        CallerIdState.callerIds.clear()
        viewModelScope.launch {
            val callerIds = callerIDRepository.getCallerIdList(getCompanyId())
            for (callerID in callerIds) {
                callerID.is_show_dialog = false
                callerIDRepository.updateCallerId(callerID)
            }
            updateShowCallerIdDialog()
            getAllCallerIdEntityList()
        }
    }

    fun handleLaterCallerId(callerID: CallerIDEntity) {
        // The card is removed from the shared list before the database write. The passed entity
        // itself is changed and then saved.
        CallerIdState.callerIds.remove(callerID)
        viewModelScope.launch {
            callerID.is_show_dialog = false
            callerIDRepository.updateCallerId(callerID)
            updateShowCallerIdDialog()
        }
    }

    /** The caller card's add-customer form (the same form [setPhoneAndShowDialog] opens). */
    val addCustomerDialog: CustomerFormState
        get() = phoneDialog

    /** The form for editing the shown customer. */
    val editCustomerDialog = CustomerFormState()

    /** The phone whose caller card started the open add-customer form; empty when none. */
    var pendingPhone = ""

    /** A call came in from [phone] (the caller ID listener's callback). */
    fun updateCallerId(phone: String) = addCallerId(phone)

    /** "Handle later" on one caller card. */
    fun handleLater(callerID: CallerIDEntity) = handleLaterCallerId(callerID)

    /** Closes every caller card. */
    fun clearCallerIds() = handleLaterAllCallerId()

    /** Removes the call from [phone] (its card and its history row). */
    fun removeCallerId(phone: String) = deleteCallerId(phone)

    /** Opens the add-customer form for an unknown caller's [phone]. */
    fun addNewCustomer(phone: String) {
        // Records which caller's card opened the form before filling the form with that number.
        pendingPhone = phone
        setPhoneAndShowDialog(phone)
    }

    /** The caller was added as a customer: show the customer, from which an order starts. */
    fun onCustomerAdded(customer: CustomerModel) {
        // Shows the new customer directly, with no CRM request. The orders list is emptied and the
        // caller row is left in place.
        customerDetail.value = customer
        customerDetailLoadState.value = LoadState.Completed
        customerOrders.clear()
        setShowCustomerDetail(true)
    }

    private fun startListenCallerId() {
        viewModelScope.launch {
            // Emits "main_event_caller_id" on ToastManager.eventFlow. The method itself only sends
            // this event and never reads the settings.
            ToastManager.eventFlow.emit(EventModel("main_event_caller_id"))
        }
    }

}
