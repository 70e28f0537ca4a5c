package com.fensaren.module_order.orderDetail

import android.app.Activity
import android.os.Parcelable
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.ui.base.BaseActivity
import com.fensaren.module_common.utils.ScanGunManager
import com.fensaren.module_crm.CRMViewModel
import androidx.lifecycle.viewModelScope
import app.common.ui.CommonToastState
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.register.RegisterFormData
import app.shift.ShopSettingsStore
import com.fensaren.data.crm.repository.addCustomer
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import order.detail.state.OrderDetailState
import tables.TablesProvider

/*
 * Names OrderDetailActivity (and its customer-screen pieces) call, pointed at the members that
 * do the work. The activity's decompiled collectors (CustomDataCollector, StringEventCollector,
 * OrderDetailRefreshCollector, ...) show what each push does.
 */

/** The activity's coroutine jobs (cancelled when it finishes). */
val BaseActivity.jobs: MutableList<Job> get() = coroutineJobs

fun ScanGunManager.setScanListener(listener: ScanGunManager.ScanListener?) = setListener(listener)

/** An order was updated or a dine-in order came in (a push): the order is loaded again. */
fun OrderDetailViewModel.updateOrderDetail(bizId: String?) = refreshOrderDetail()

/** A sub order (round) came in for an order: its order is remembered and the order loaded again. */
fun OrderDetailViewModel.updateSubOrder(customData: CustomData) {
    seatList.add(customData.order_id)
    refreshOrderDetail()
}

/**
 * The dish list changed on the backend ("dish_list_need_update" / "dish_list_auto_update"): unless
 * the list is locked the "needs update" note follows the message; an auto update reloads the dishes.
 */
fun OrderDetailViewModel.updateDishList(event: String) {
    if (!isDishListLocked()) {
        setLoading(event == "dish_list_need_update")
        setRefreshing(false)
    }
    if (event == "dish_list_auto_update") {
        ToastHelper.showLoading()
        forceUpdateDishData(false)
    }
}

/** The table picker's choice (request code 2): the order becomes an in-store order at that table. */
fun OrderDetailViewModel.openOrderPage(orderType: String, tableId: String?, numberOfDiners: Int) =
    handleChangeOrderType(orderType, tableId, numberOfDiners, null)

/** The order type change that waited for the bar tab's pre-auth to be cancelled. */
fun OrderDetailViewModel.changeOrderType(targetType: String) = handleChangeOrderType(targetType, null, null, null)

/** A member found on the customer screen is put on the order. */
fun OrderDetailViewModel.onScanMember(customer: CustomerModel?) {
    customer?.let { bindCustomer(it) }
}

/** The order as the customer screen shows it: the cart being added (saveOrder) and the order. */
val OrderDetailViewModel.allCartItems: OrderDetailState
    get() = orderSaver.also { it.setOrderDetail(orderDetail) }

/**
 * The customer screen's member login: what the customer typed on the screen (phone, or e-mail
 * with '@') is looked up and the customer put on the order.
 */
fun OrderDetailViewModel.onInputPassword() = cdsMemberLogin(orderTabState.panel.loginInput)

/** The customer signed up on the customer screen: the new customer is looked up by phone and put on the order. */
fun OrderDetailViewModel.submitCustomerInfo(formData: RegisterFormData) = cdsMemberRegister(formData)

/** The customer-screen's member page under the names the activity's pieces use. */
val RegisterFormData.phoneNumber: String get() = phone_number

fun CRMViewModel.submitPayment(
    formData: RegisterFormData,
    onPhoneCheckPassed: (CustomerModel) -> Unit,
    onError: (Throwable, Int) -> Unit,
) = registerCustomer(formData, onPhoneCheckPassed, onError)

/**
 * Custom data a customer entered on the customer screen for the order (the CRM activity form):
 * who it names and whether it was added or removed.
 */
class CustomerActivityData(
    var customerCode: String = "",
    var status: String = "added",
)

/** Customer-screen requests for the order detail. */
sealed interface SecondaryEvents {
    class AddCustomData(val data: CustomerActivityData) : SecondaryEvents
    class RemoveCustomData(val customData: CustomerActivityData) : SecondaryEvents
}

/** Whether the customer is editing custom data on the customer screen. */
object CustomDataManager {
    @Volatile
    var isEditCustomDataStatus: Boolean = false
}

/**
 * Looks up the customer the custom data names (when it was not removed) and hands them to
 * [onResult]; removed data or an unknown customer hands back nothing.
 */
fun CRMViewModel.requestActivity(screen: String, customData: CustomerActivityData, onResult: (CustomerModel?) -> Unit) {
    if (customData.status == "removed" || customData.customerCode.isEmpty()) {
        onResult(null)
        return
    }
    queryCustomer(customData.customerCode, { onResult(it) }, { onResult(null) })
}

/** What the order detail asks its screen to do. */
sealed interface OrderDetailEvent {
    class OpenCRM(val tabIndex: Int) : OrderDetailEvent
    class GoToOrderPaySuccess(val orderModel: Parcelable?) : OrderDetailEvent
    class GoToOrderPayVoucherPage(val orderModel: Parcelable?, val index: Int) : OrderDetailEvent
    class ChangeTable(val type: String, val barTabProductQuantity: Int) : OrderDetailEvent
    class GoToAiCategoryPage(val screenItem: Parcelable?) : OrderDetailEvent
}

/** Opens the customer picker (the CRM list on [tabIndex]). */
fun OrderDetailActivity.openCRMFragment(tabIndex: Int) {
    orderDetailViewModel.orderSource.customerSelector.setVisible(true)
}

/** A bar order moves to another tab: the tab is chosen by name. */
fun OrderDetailActivity.clickSwitchOrderView(barTabProductQuantity: Int) {
    orderDetailViewModel.handleChangeOrderType("bar_tab", null, null, null)
}

/** Opens the table picker; the choice comes back with request code 2. */
fun OrderDetailActivity.clickChangeTableView() = TablesProvider.open(this, 2)

/** ARouter navigation from [activity]: build(group, path), then extras, then navigate(). */
class RouteNavigator(private val activity: Activity) {
    fun build(group: String, path: String): Page = Page(ARouter.getInstance().build("/$group$path", group))

    inner class Page(private val postcard: Postcard) {
        fun withParcelable(key: String, value: Parcelable?) = apply { postcard.withParcelable(key, value) }
        fun withInt(key: String, value: Int) = apply { postcard.withInt(key, value) }
        fun navigate() {
            postcard.navigation(activity)
        }
    }
}

/** Looks the member up by phone (or e-mail, with '@') and puts them on the order. */
internal fun OrderDetailViewModel.cdsMemberLogin(loginInput: String) {
    if (loginInput.isBlank()) return
    viewModelScope.launch {
        CommonToastState.showToast()
        val result = crmRepository.getCustomer(
            ShopUtil.getShopId2(shopRepository), loginInput, !loginInput.contains('@'), loginInput.contains('@')
        )
        CommonToastState.hideToast()
        result.onSuccess { bindCustomer(it) }.onFailure { CommonToastState.showError() }
    }
}

/** Signs the customer up from the customer screen's form, then logs them in by phone. */
internal fun OrderDetailViewModel.cdsMemberRegister(formData: RegisterFormData) {
    viewModelScope.launch {
        val model = CustomerModel()
        model.name = if (formData.last_name.isNotEmpty()) "${formData.first_name} ${formData.last_name}" else formData.first_name
        model.phone = formData.phone_number
        model.company_id = ShopSettingsStore.currentUser.value?.supplierId ?: ""
        model.shop_id = ShopUtil.getShopId(shopRepository)
        model.belong_to = 1.toByte()
        CommonToastState.showToast()
        val result = crmRepository.addCustomer(model)
        CommonToastState.hideToast()
        if (result.isSuccess) cdsMemberLogin(formData.phone_number) else CommonToastState.showError()
    }
}

/** The order shown (its detail), as the bar tab dialogs read it. */
val OrderDetailViewModel.orderDetailInfo get() = orderDetail

/** The customer screen's page of the order (its dishes, fees and status). */
@androidx.compose.runtime.Composable
fun CdsItemPage(state: OrderDetailState) = com.fensaren.module_order.common.view.Screen2Order(state)
