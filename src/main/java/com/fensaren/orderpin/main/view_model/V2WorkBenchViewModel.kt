/*
 * Backs the workbench panel with Compose state: visibility and loading flags, the shop and user
 * names, a fixed menu of actions and a shop picker. initData fills that state in a coroutine. It
 * turns menu items on or off from shop settings and permissions, then calls updateMoreItems to
 * split the enabled items between the main grid and an overflow reached through the "more" entry.
 * showChooseStoreDialog loads the user's shops into shopSelector. changeShop then saves the picked
 * shop, clears the data cache, syncs settings and runs initData again. The picker only opens after
 * initData has set shopSwitchable to true.
 */
package com.fensaren.orderpin.main.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.shift.ShopSettingsStore
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.isIsraelInvoice
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.isRoleSupplier
import com.fensaren.data.user.model.permissionCashDrawerManage
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.ext.emitWithDebugLog
import com.fensaren.module_common.model.EventModel
import com.fensaren.orderpin.R
import com.fensaren.orderpin.main.model.V2WorkBenchMenuListItemModel
import shop.timezone.TimezoneSelectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.common.util.ShopUtil
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import app.common.util.UserPermissionUtil
import app.datacache.DataCacheUtil
import toast.ToastUtils2
import app.common.ui.ToastManager
import app.webview.WebViewNavigator
import app.endpoints.ServerUrls
import login.LoginService
import app.event.EventBusHolder
import app.util.DateFormatter
import login.nav.LoginNavigator
import app.events2.EventModelFlow

/**
 * The three repositories and services are passed in and used only from coroutines in
 * viewModelScope, so pending loads and shop switches are cancelled when the view model is cleared.
 */
class V2WorkBenchViewModel(
    private val loginService: LoginService,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository
) : ViewModel() {


    /**
     * Set only by showWorkBench and hideWorkBench. It is also returned unchanged by
     * getWorkBenchVisible.
     */
    val workBenchVisible = mutableStateOf(false)
    val shopNameState: MutableState<String> = mutableStateOf("")
    val nicknameState: MutableState<String> = mutableStateOf("")
    /**
     * Set to true only by the "more" entry's action. The inventory, settings, back-office and
     * report actions set it back to false after they fire.
     */
    val loadingState: MutableState<Boolean> = mutableStateOf(false)
    val flagState: MutableState<Boolean> = mutableStateOf(false)
    /**
     * True only while changeShop is applying a new shop.
     */
    val shopLoadingState = mutableStateOf(false)

    /**
     * List order matters: updateMoreItems keeps the first eleven enabled items in the main grid,
     * so reordering entries changes which ones overflow. Names are resolved once when the view
     * model is built; only the transaction-tips entry is renamed later, by initData. Items are
     * looked up by iconRes, so each icon must stay unique.
     */
    val menuItems = mutableListOf<V2WorkBenchMenuListItemModel>(
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_pos,
            name = StringResUtils.getStringResource(R.string.drawer_home),
            action = MenuHomeAction()
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_order_record,
            name = StringResUtils.getStringResource(R.string.navigator_order_record),
            action = MenuSyncAction()

        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_transaction_tips,
            name = StringResUtils.getStringResource(R.string.workbench_transaction_tips),
            action = MenuRefreshAction()
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_invoice_record,
            name = StringResUtils.getStringResource(R.string.workbench_invoice_record),
            action = {
                WebViewNavigator.open(
                    ServerUrls.getUrl(
                        if (eInvoiceSetting?.isIsraelInvoice() ?: false) "home/invoice_record_il" else "home/invoice_record"
                    )
                )
            }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_cash_drawer,
            name = StringResUtils.getStringResource(R.string.workbench_cash_drawer),
            action = {
                val userInfo = userRepository.getUserInfoFromLocal()
                if (userInfo?.user.permissionCashDrawerManage()) {
                    // Runs only when the locally stored user passes the cash-drawer-manage
                    // permission check; otherwise the no-permission toast is shown.
                    ToastManager.postEvent("cash drawer")
                } else {
                    ToastHelper.showToast(R.string.common_no_permission_tips)
                }
            }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_customer,
            name = StringResUtils.getStringResource(R.string.new_print_customer),
            action = MenuMemberAction()

        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_attendance,
            name = StringResUtils.getStringResource(R.string.attendance),
            action = MenuAttendanceAction()
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_shift,
            name = StringResUtils.getStringResource(R.string.workbench_shift),
            action = MenuShiftAction()
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_menu,
            name = StringResUtils.getStringResource(R.string.print_products),
            action = MenuProductAction()
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_inventory,
            name = StringResUtils.getStringResource(R.string.workbench_inventory),
            action = {
                ToastManager.sendEvent("web_page", ServerUrls.getUrl("inventory"))
                loadingState.value = false
            }
        ),

        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_setttings,
            name = StringResUtils.getStringResource(R.string.workbench_store_manage),
            action = {
                ToastManager.sendEvent("web_page", ServerUrls.getUrl("settings"))
                loadingState.value = false
            }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_home_setting,
            name = StringResUtils.getStringResource(R.string.workbench_hardware),
            action = {
                ToastManager.postEvent("hardware")
            }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_back_office,
            name = StringResUtils.getStringResource(R.string.workbench_back_office),
            action = {
                ToastUtils2.open(Utils.getApp(), ServerUrls.getBackOfficeUrl())
                loadingState.value = false
            }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_reports,
            name = StringResUtils.getStringResource(R.string.workbench_report),
            action = {
                ToastManager.sendEvent("web_page", ServerUrls.getUrl("report_v4"))
                loadingState.value = false
            }
        ),
        V2WorkBenchMenuListItemModel(
            iconRes = R.drawable.ic_work_bench_more,
            name = StringResUtils.getStringResource(R.string.workbench_more_functions),
            action = {
                loadingState.value = true
            }
        )
    )
    /**
     * Written by initData, and true only for a supplier-role user who also has the
     * "view_company_data" permission.
     */
    val shopSwitchable = mutableStateOf(false)
    /**
     * hour and minute are used as indexes into timezones, not as times. showChooseStoreDialog sets
     * both to the current shop's index, and changeShop acts only when they differ.
     */
    val shopSelector = TimezoneSelectionState()


    /**
     * Read by the invoice-record action to choose between the "home/invoice_record_il" and
     * "home/invoice_record" URLs, and by initData to enable that entry.
     */
    private var eInvoiceSetting: EInvoiceSettingModel? = null
    fun getEInvoiceSetting(): EInvoiceSettingModel? {
        return eInvoiceSetting
    }

    fun setEInvoiceSetting(model: EInvoiceSettingModel?) {
        eInvoiceSetting = model
    }

    /**
     * Held in Compose state. initData sets it before choosing the tips entry's label, so the label
     * always reflects the value loaded in the same run.
     */
    private val tipsEnabled = mutableStateOf(false)
    fun isTipsEnabled(): Boolean {
        return tipsEnabled.value
    }

    fun setTipsEnabled(value: Boolean) {
        tipsEnabled.value = value
    }

    /**
     * initData only launches its work, so the panel can become visible before the shop name and
     * menu flags arrive.
     */
    fun showWorkBench() {
        initData()
        workBenchVisible.value = true
    }

    fun hideWorkBench() {
        workBenchVisible.value = false
    }

    /**
     * Logout is awaited inside the coroutine before navigating, so the login screen opens only
     * after logout returns.
     */
    fun logout() {
        viewModelScope.launch {
            loginService.logout()
            LoginNavigator.navigateToLogin(true)
        }
    }

    /**
     * The user info is fetched before the shopSwitchable check, and the coroutine stops there if
     * switching is not allowed.
     */
    fun showChooseStoreDialog() {
        viewModelScope.launch {
            val userInfo = loginService.getUserInfo()
            if (!shopSwitchable.value) {
                return@launch
            }

            // On failure nothing changes, so the picker stays closed and keeps its previous list.
            shopRepository.getTimezoneInfoShopList(userInfo?.user?.userId ?: "").onSuccess { timezoneInfo ->
                val currentShopId = ShopUtil.getShopId2(shopRepository)
                // If the current shop is not in the returned list, hour and minute keep the
                // indexes from the last time the picker opened.
                shopSelector.timezones.clear()
                timezoneInfo.forEachIndexed { index, timezoneInfoShopListItemModel ->
                    if (currentShopId == timezoneInfoShopListItemModel.shop_id) {
                        shopSelector.hour = index
                        shopSelector.minute = index
                    }
                }
                shopSelector.timezones.addAll(timezoneInfo)
                // expanded is set only after the list is filled, so the picker never opens on an
                // empty, freshly cleared list.
                shopSelector.expanded = true
            }
        }
    }

    /**
     * Worked example: with 14 enabled items besides "more", the first 11 get more=false and the
     * other 3 get more=true. "more" is then enabled and takes the twelfth slot. With 12 or fewer
     * enabled items, every item shows and "more" stays disabled.
     */
    fun updateMoreItems() {
        menuItems.forEach { it.more = true }
        // "more" is disabled before filtering so that it never counts toward the total of enabled
        // items.
        menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_more }?.enable = false
        val enableItems = menuItems.filter { it.enable }
        if (enableItems.size > 12) {
            // 因为第一个more导致了 需要预留一个位置，所以从第十二个开始
            enableItems.take(11).forEach { it.more = false }
            menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_more }?.enable = true
            menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_more }?.more = false
        } else {
            menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_more }?.enable = false
            menuItems.forEach { it.more = false }
        }
    }

    /**
     * Must run before showChooseStoreDialog can open the picker, because it is the only code shown
     * that sets shopSwitchable.
     */
    fun initData() {
        viewModelScope.launch {
            val paymentConfig = ShopUtil.getPaymentConfiguration(shopRepository)
            // A null payment configuration, or missing "tips" permission, leaves tips disabled.
            setTipsEnabled(paymentConfig?.tips?.enable == true && UserPermissionUtil.checkPermission("tips"))
            shopNameState.value = ShopUtil.getShopName(shopRepository)
            // If no local user exists, the nickname and shopSwitchable keep their previous values.
            userRepository.getUserInfoFromLocal()?.user?.let {
                nicknameState.value = it.nickname
                shopSwitchable.value =
                    it.isRoleSupplier() && UserPermissionUtil.checkPermission("view_company_data")
            }

            setEInvoiceSetting(ShopUtil.getEInvoiceSetting(shopRepository))

            // A null invoice setting, or a missing invoicing configuration, disables the
            // invoice-record entry.
            menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_invoice_record }?.enable =
                eInvoiceSetting?.invoicing_configuration?.enable ?: false

            // 初始化时候禁用tips功能的状态，等开启后再显示
            menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_transaction_tips }?.enable =
                false
            val shopOperateSettingCache = ShopUtil.getShopOperateSettingCache(shopRepository)
            // Without the operate-setting cache the tips entry stays disabled. With the cache, its
            // feature_setting.bill flag decides.
            if (shopOperateSettingCache != null) {
                menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_transaction_tips }?.enable =
                    shopOperateSettingCache.feature_setting?.bill ?: false
            }
            menuItems.firstOrNull { it.iconRes == R.drawable.ic_work_bench_transaction_tips }?.name =
                if (isTipsEnabled()) {
                    StringResUtils.getStringResource(R.string.workbench_transaction_tips)
                } else {
                    StringResUtils.getStringResource(R.string.print_transactions)
                }

            // Called last, after every enable flag has been set, so the split into grid and
            // overflow uses the final values.
            updateMoreItems()
        }
        // The null checks start each collector at most once per view model, even though initData
        // runs on every show, refresh and shop change.
        if (eventJob == null) {
            eventJob = viewModelScope.launch {
                EventModelFlow.eventModelFlow().collect {

                }
            }
        }

        if (refreshJob == null) {
            refreshJob = viewModelScope.launch {
                EventBusHolder.eventFlow().collect {

                }
            }
        }
    }

    private var refreshJob: Job? = null
    private var eventJob: Job? = null

    fun changeShop() {
        viewModelScope.launch {
            // Proceeds only when hour has moved off minute since the picker opened. Setting minute
            // to hour straight away makes a repeated call a no-op.
            if (shopSelector.hour != shopSelector.minute) {
                shopSelector.expanded = false
                shopLoadingState.value = true
                shopSelector.minute = shopSelector.hour
                val userInfo = loginService.getUserInfo()
                // Shop id and name are read from the list entry at the selected index. A missing
                // value becomes an empty string.
                val shopId = shopSelector.timezones[shopSelector.hour].shop_id ?: ""
                val shopName = shopSelector.timezones[shopSelector.hour].shop_name ?: ""
                // The local user is saved with the new shop and then published to
                // ShopSettingsStore, so anything observing currentUser sees the switch.
                userRepository.getUserInfoFromLocal()?.let {
                    it.user.shopId = shopId
                    it.user.shopName = shopName
                    userRepository.saveUser(it)
                    ShopSettingsStore.currentUser.value = it.user
                }
                // Clearing happens before the settings sync and before initData, so the reload
                // that follows does not start from entries cached for the previous shop.
                DataCacheUtil.clearCache()
                DateFormatter.syncShopSettings(shopRepository, shopId)
                // If no pin-support setting is returned, the stored pin-login shop info is left as
                // it was.
                ShopUtil.getPinSupportSetting(shopId, shopRepository, false)?.also {
                    shopRepository.savePinLoginShopInfo(
                        PinLoginShopInfoModel(
                            shopId, shopName, it.is_support
                        )
                    )
                    // Taken from the record just saved and read back. It falls back to false if
                    // none can be read.
                    ShopSettingsStore.pinLoginShopInfo.value =
                        shopRepository.getPinLoginShopInfo()?.enable ?: false
                }
                ShopUtil.changeShop(shopRepository, userRepository, shopId, userInfo?.user?.supplierId ?: "")
                ShopUtil.checkPrintLabelStatic(shopRepository, shopId, forceRefresh = false)
                // Tells other listeners of the main event flow to refresh for the new shop.
                ToastManager.eventFlow()
                    .emitWithDebugLog(EventModel("main_event_refresh_shop"))
                // Reloads the shop name, the permissions and the menu flags for the new shop
                // before the loading flag is cleared.
                initData()

                shopLoadingState.value = false
                ToastHelper.showLoading()
            }
        }
    }

    /**
     * The 50 ms wait runs on viewModelScope, so showWorkBench is skipped if the view model is
     * cleared first.
     */
    fun delayShowWorkBench() {
        viewModelScope.launch {
            delay(50L)
            showWorkBench()
        }
    }

    // ---- The names the main screen's collectors call ----

    /** Reloads the workbench's shop, user and menu state. */
    fun refresh() = initData()

    /**
     * Same as refresh: both just run initData.
     */
    fun load() = initData()

    /**
     * JvmName is needed because the workBenchVisible property already generates a getter with this
     * JVM signature.
     */
    @JvmName("getWorkBenchVisibleFn")
    fun getWorkBenchVisible(): MutableState<Boolean> = workBenchVisible

    /** The trial version's guide (set while it shows). */
    val trialGuideVisible = mutableStateOf(false)

    /**
     * Only hides the guide, without changing any other state.
     */
    fun dismissTrialGuide() {
        trialGuideVisible.value = false
    }

    /** Opens the subscription upgrade in the main screen's web page. */
    fun openTrialUpgrade() {
        // Sends a "web_page" page-change event for the subscription URL rather than opening it
        // directly.
        viewModelScope.launch {
            ToastManager.sendChangePageEvent("web_page", ServerUrls.getUrl("subscription"))
        }
    }

    /** Opens the subscription's detail in the main screen's web page. */
    fun openTrialDetail() {
        // Same as openTrialUpgrade, but with the "subscription/detail" path.
        viewModelScope.launch {
            ToastManager.sendChangePageEvent("web_page", ServerUrls.getUrl("subscription/detail"))
        }
    }
}
