/*
 * Runs a delivery order list screen whose state Compose observes. It reads the shop's delivery
 * settings to learn which platforms are activated. It then builds query maps from the status
 * filter, keyword and platform list, and gets a paged order flow and per-status counts from the
 * delivery repository. Order actions (complete, accept, ready) go either to the backend or to a
 * platform repository, chosen by the platform string; each shows toasts, calls optional callbacks
 * and then refreshes the list. The refreshing and loading flags set by initPage decide which
 * statuses are offered and whether a refresh reloads paging or refreshes platform store IDs, so
 * initPage comes first.
 */
package com.fensaren.module_delivery.order_list

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.GoFoodRepository
import com.fensaren.data.delivery.go_food.GoFoodRepository2
import com.fensaren.data.delivery.orderpin.model.SupportPlatform
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.common.repository.ThirdPartyOrderStatusException
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import app.datacache.DataCacheUtil
import platform.PlatformAccountRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.veltalia.VeltaLiaUserUtil
import platform.checkPlatformLogin
import setting.DeliverySettingUtil
import account.AccountManager
import net.garvevia.ShopeeUserUtil
import com.google.accompanist.swiperefresh.SwipeRefreshState
import app.common.ui.ToastManager
import app.common.util.ShopUtil
import app.common.util.StringResUtils

class DeliveryOrderListViewModel(
    internal val deliveryRepository: DeliveryRepository,
    internal val userRepository: UserRepository,
    internal val shopRepository: ShopRepository,
    internal val veltaLiaRepository: VeltaLiaRepository,
    internal val shopeeFoodRepository: ShopeeFoodRepository,
    internal val goFoodRepository: GoFoodRepository,
    internal val deliverySettingRepository: DeliverySettingRepository,
) : ViewModel() {

    /**
     * When true, the status list starts with "all", and every list load also refetches the order
     * counts.
     */
    var refreshing by mutableStateOf(false)
    /**
     * When true, getDeliveryList returns at once, and refreshDeliveryList refreshes platform store
     * IDs instead of reloading paging.
     */
    var loading by mutableStateOf(false)
    /**
     * Added to the query as a one-element delivery_method list, but only when it is non-empty.
     */
    private var deliveryMethod: String = ""
    val title = mutableStateOf(R.string.common_type)
    val titleExpanded = mutableStateOf(false)
    val keyword = mutableStateOf("")
    val statusFilters = mutableStateListOf<String>()

    /**
     * Holds the last map passed to the repository by getDeliveryList.
     */
    private var queryParams: Map<String, Any> = mutableMapOf()
    /**
     * Starts as "preparing". If refreshing is true and the value is blank or not in statusFilters,
     * populateStatusFilters resets it to "all". initPage also forces "all" whenever isLoad is
     * true.
     */
    val statusFilter = mutableStateOf("preparing")
    val loaded = mutableStateOf(false)
    var filterEnabled by mutableStateOf(false)
    var loadState by mutableStateOf<LoadState>(LoadState.NoLoading)
    var lastRefreshTime by mutableStateOf(0L)

    val tabIndex = mutableStateOf(0)
    var platformOrderId: String = ""
    /**
     * Both lists start with six zeros. After a successful fetch, getOrderQuantityList clears
     * orderQuantities and writes five entries: total, to accept, preparing, ready and out of
     * delivery.
     */
    val quantities = mutableStateListOf<Int>().apply {
        repeat(6) {
            add(0)
        }
    }
    val orderQuantities = mutableStateListOf<Int>().apply {
        repeat(6) {
            add(0)
        }
    }
    /**
     * Starts in the refreshing state; initPage clears it at the end of either of its paths.
     */
    val loader = SwipeRefreshState(true)
    var filterExpanded by mutableStateOf(false)
    var loadingMore by mutableStateOf(false)
    var supportPlatforms = mutableStateListOf<SupportPlatform>()
    /**
     * Sent as platform_list and checked by the store-ID refresh steps. getDeliverySetting replaces
     * it with the activated platforms, while initPage's refresh path appends "orderpin" each time
     * it runs.
     */
    private var platformList = mutableStateListOf<String>()
    var checkingLogin by mutableStateOf(false)
    /**
     * Set by getDeliverySetting: true only when at least one support platform has status
     * "activated", and false when the setting lists none.
     */
    val canRefresh = mutableStateOf(true)
    var pagingEnabled = mutableStateOf(false)
    /**
     * Assigned by getDeliveryList; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pagingData: Flow<PagingData<DeliveryListItemModel>>
    /**
     * Set from outside this class; the refresh calls use it null-safely, so they do nothing to
     * paging while it is null.
     */
    var pagingItems: LazyPagingItems<DeliveryListItemModel>? = null

    /**
     * Counts are queried with status "all", so status_list holds every current filter except
     * "all". A null response leaves the previous counts in place.
     */
    fun getOrderQuantityList() {
        viewModelScope.launch {
            val params = getDeliveryListParams("all", keyword.value)
            val res = deliveryRepository.getOrderQuantity(params)
            if (res != null) {
                orderQuantities.clear()
                // A missing total is stored as 0, so the list keeps five entries.
                orderQuantities.add(res.total ?: 0)
                orderQuantities.add(res.toAcceptQuantity)
                orderQuantities.add(res.preparingQuantity)
                orderQuantities.add(res.readyQuantity)
                orderQuantities.add(res.outOfDeliveryQuantity)
            }
        }
    }

    /**
     * Two paths. If isRefresh is false, it loads delivery settings, which in turn loads the list.
     * If isRefresh is true, it fetches supplier data, the meal-prepare status, appends "orderpin"
     * and loads the list. With isRefresh and isLoad both true, getDeliveryList returns early
     * because loading was just set.
     */
    fun initPage(isRefresh: Boolean, isLoad: Boolean) {
        viewModelScope.launch {
            refreshing = isRefresh
            loading = isLoad
            populateStatusFilters()
            // Runs after populateStatusFilters, so isLoad overrides any filter chosen there.
            if (isLoad) {
                statusFilter.value = "all"
            }
            if (!isRefresh) {
                getDeliverySetting()
                loader.isRefreshing = false
                return@launch
            }
            // Launched as a separate coroutine on IO and not awaited; the steps below do not wait
            // for it.
            requestShopSupplierManage()
            loaded.value = ShopUtil.getMealPrepareStatus(shopRepository)
            platformList.add("orderpin")
            getDeliveryList()
            loader.isRefreshing = false
        }
    }

    private fun requestShopSupplierManage() {
        viewModelScope.launch(Dispatchers.IO) {
            val supplierId = ShopUtil.getShopInfo(shopRepository)?.supplierId.orEmpty()
            shopRepository.getShopSupplierManagePad(supplierId)
        }
    }

    /**
     * Appends one of two five-entry lists. Refreshing mode starts with "all". The other mode has
     * "upcoming" in that place and no "all".
     */
    private fun populateStatusFilters() {
        if (refreshing) {
            statusFilters.addAll(
                listOf(
                    "all",
                    "to_accept",
                    "preparing",
                    "ready",
                    "out_of_delivery"
                )
            )
            // For example, "preparing" is kept because it is in the refreshing list, while a blank
            // value becomes "all".
            if (statusFilter.value.isBlank() || !statusFilters.contains(statusFilter.value)) {
                statusFilter.value = "all"
            }
        } else {
            statusFilters.addAll(
                listOf(
                    "to_accept",
                    "upcoming",
                    "preparing",
                    "ready",
                    "out_of_delivery"
                )
            )
        }
    }

    /**
     * Asks the backend to set status "complete". A ThirdPartyOrderStatusException with a non-blank
     * msg shows that msg; any other failure shows the generic failure text.
     */
    fun setOrderComplete(
        orderId: String,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            ToastManager.showLoading()
            deliveryRepository.updateOrderStatus(orderId, "complete").onSuccess {
                ToastManager.hide()
                ToastManager.showSuccess(StringResUtils.getString(R.string.order_completed))
                onSuccess?.invoke()
            }.onFailure { error ->
                ToastManager.hide()
                if (error is ThirdPartyOrderStatusException) {
                    if (!error.msg.isNullOrBlank()) {
                        ToastManager.showError(error.msg)
                    } else {
                        ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                    }
                } else {
                    ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                }
                onError?.invoke()
            }
            // Runs after both success and failure, with the current status filter.
            refreshDeliveryList()
        }
    }

    /**
     * Stores platformOrderId on the view model, then branches on platform. Each branch hides the
     * loading toast before calling its callback.
     */
    fun setOrderReady(
        orderId: String,
        platformOrderId: String,
        platform: String,
        delivery: String,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            this@DeliveryOrderListViewModel.platformOrderId = platformOrderId
            // Only the gofood branch uses this flag; it is true only for the exact string
            // "platform_delivery".
            val isPlatformDelivery = delivery == "platform_delivery"
            ToastManager.showLoading()
            when (platform) {
                "shopeefood" -> {
                    // When checkPlatformLogin returns true, the action stops with onError before
                    // any request and without refreshing the list.
                    if (checkPlatformLogin("shopeefood")) {
                        ToastManager.hide()
                        onError?.invoke()
                        return@launch
                    }
                    val result = requestShopee {
                        shopeeFoodRepository.readyOrder(platformOrderId)
                    }
                    ToastManager.hide()
                    // On failure the preparing list is still refreshed before returning.
                    if (!result.isSuccess()) {
                        ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                        onError?.invoke()
                        refreshPreparingList()
                        return@launch
                    }
                    ToastManager.showSuccess(StringResUtils.getString(R.string.order_is_ready))
                    // After a successful ready call, the order detail is fetched on IO before
                    // onSuccess; its return value is not kept here.
                    withContext(Dispatchers.IO) {
                        shopeeFoodRepository.getOrderDetail(platformOrderId)
                    }
                    onSuccess?.invoke()
                    refreshPreparingList()
                }
                Platform.gofood.name -> {
                    if (checkPlatformLogin(Platform.gofood.name)) {
                        ToastManager.hide()
                        onError?.invoke()
                        return@launch
                    }
                    val result = requestShopee {
                        goFoodRepository.readyOrder(platformOrderId, isPlatformDelivery)
                    }
                    ToastManager.hide()
                    result.onSuccess {
                        ToastManager.showSuccess(StringResUtils.getString(R.string.order_is_ready))
                        // After a successful ready call, updateOrderState is given the shop id, 0,
                        // the platform order id and true.
                        goFoodRepository.updateOrderState(
                            ShopUtil.getShopId2(shopRepository),
                            0,
                            platformOrderId,
                            true
                        )
                        onSuccess?.invoke()
                    }.onFailure {
                        ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                        onError?.invoke()
                    }
                    refreshPreparingList()
                }
                // These three platforms are marked ready through the backend status "ready", with
                // the same error-message choice as setOrderComplete.
                Platform.veltalia.name, Platform.ubereats.name, Platform.wolt.name -> {
                    deliveryRepository.updateOrderStatus(orderId, "ready").onSuccess {
                        ToastManager.hide()
                        ToastManager.showSuccess(StringResUtils.getString(R.string.order_is_ready))
                        onSuccess?.invoke()
                    }.onFailure { error ->
                        ToastManager.hide()
                        if (error is ThirdPartyOrderStatusException) {
                            if (!error.msg.isNullOrBlank()) {
                                ToastManager.showError(error.msg)
                            } else {
                                ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                            }
                        } else {
                            ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                        }
                        onError?.invoke()
                    }
                    refreshPreparingList()
                }
                else -> ToastManager.hide()
            }
        }
    }

    /**
     * Does nothing while loading. Otherwise it reloads the paging items, and in refreshing mode it
     * also refetches the counts.
     */
    fun refresh() {
        if (loading) {
            return
        }
        pagingItems?.refresh()
        if (refreshing) {
            getOrderQuantityList()
        }
    }

    /**
     * Switches the filter to "preparing" as part of the refresh.
     */
    private fun refreshPreparingList() {
        refreshDeliveryList("preparing")
    }

    /**
     * In loading mode it starts three concurrent IO tasks inside one coroutine, each doing work
     * only if its platform is in platformList. Otherwise it reloads paging and counts, then
     * applies the filter.
     */
    fun refreshDeliveryList(filter: String = statusFilter.value) {
        if (loading) {
            viewModelScope.launch {
                async(Dispatchers.IO) { veltaLiaRefreshStep() }
                async(Dispatchers.IO) { goFoodRefreshStep() }
                async(Dispatchers.IO) { shopeeRefreshStep() }
            }
        } else {
            pagingItems?.refresh()
            if (refreshing) {
                getOrderQuantityList()
            }
            viewModelScope.launch {
                // For example, with the filter at "all" and the argument "preparing", only
                // statusFilter changes. Moving from "preparing" to "all" also rebuilds pagingData.
                initRefreshFilter(filter)
            }
        }
    }

    private suspend fun veltaLiaRefreshStep() {
        if (platformList.contains("veltalia")) {
            veltaLiaRepository.getStoreIDByShopID2()
        }
    }

    private suspend fun goFoodRefreshStep() {
        if (platformList.contains("gofood")) {
            goFoodRepository.getStoreIDByShopID2()
        }
    }

    private suspend fun shopeeRefreshStep() {
        if (platformList.contains("shopeefood")) {
            shopeeFoodRepository.getStoreIDListByShopID2()
        }
    }

    /**
     * Does nothing when the filter is unchanged; pagingData is rebuilt only when the new filter is
     * "all".
     */
    private suspend fun initRefreshFilter(filter: String) {
        if (statusFilter.value != filter) {
            statusFilter.value = filter
            if (statusFilter.value == "all") {
                getDeliveryList()
                loader.isRefreshing = false
            }
        }
    }

    /**
     * Sets backend status "accept" with no loading toast. On success, the preparing-list refresh
     * is launched in its own coroutine before onSuccess runs. Failures pick their message as
     * setOrderComplete does.
     */
    fun uberConfirmOrder(
        orderId: String,
        orderSource: String,
        onSuccess: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            deliveryRepository.updateOrderStatus(orderId, "accept").onSuccess {
                viewModelScope.launch {
                    refreshPreparingList()
                }
                onSuccess?.invoke()
            }.onFailure { error ->
                if (error is ThirdPartyOrderStatusException) {
                    if (!error.msg.isNullOrBlank()) {
                        ToastManager.showError(error.msg)
                    } else {
                        ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                    }
                } else {
                    ToastManager.showError(StringResUtils.getString(R.string.common_fail))
                }
                onError?.invoke()
            }
        }
    }

    /**
     * Checks only activated platforms that have a stored credential (token, mobile number or
     * cookie). For such a platform, if either of its two checks is true the result is false.
     * Platforms without a credential are skipped, so the result is true when none are activated.
     */
    suspend fun checkPlatformLoginStatus(): Boolean {
        supportPlatforms.filter { it.status == "activated" }.map { it.platform }.forEach {
            when (it) {
                "gofood" -> {
                    val tokenStr = GoFoodRepository2.getGofoodToken()
                    if (tokenStr.isNotBlank()) {
                        if (!DataCacheUtil.isPlatformAvailable(Platform.gofood) || GoFoodRepository2.hasEmptyGoAccountState()) return false
                    }
                }
                "veltalia" -> {
                    val mobileNumber = VeltaLiaUserUtil.getMobileNumber()
                    if (!mobileNumber.isNullOrBlank()) {
                        if (PlatformAccountRules.grabConnectionDropped() || VeltaLiaUserUtil.grabAccountActive()) return false
                    }
                }
                "shopeefood" -> {
                    val shopeeCookie = ShopeeUserUtil.getShopeeCookie()
                    if (!shopeeCookie.isNullOrBlank()) {
                        if (AccountManager.getInitShopeeLoginState() || ShopeeUserUtil.getInitShopeeIsSuccess()) return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Returns early while loading. The lambda passed to the repository writes the current time to
     * lastRefreshTime whenever the repository calls it.
     */
    private suspend fun getDeliveryList() {
        if (loading) return
        queryParams = getDeliveryListParams(statusFilter.value, keyword.value)
        pagingData = deliveryRepository.getDeliveryList(queryParams) {
            lastRefreshTime = System.currentTimeMillis()
        }
        if (refreshing) {
            getOrderQuantityList()
        }
        loadState = LoadState.Completed
    }

    /**
     * For example, status "ready" with keyword "" gives status_list ["ready"], while "all" gives
     * every statusFilters entry except "all". Every query uses 20 results per page.
     */
    private suspend fun getDeliveryListParams(status: String, keyword: String): MutableMap<String, Any> {
        val shopId = ShopUtil.getShopId2(shopRepository)
        // The map holds the platformList object itself, so later changes to that list are visible
        // through it.
        val queryParams = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "page_size" to 20,
            "keywords" to keyword,
            "platform_list" to platformList
        )
        if (status != "all") {
            queryParams["status_list"] = listOf(status)
        } else {
            queryParams["status_list"] = statusFilters.filter { it != "all" }
        }
        if (deliveryMethod.isNotEmpty()) {
            queryParams["delivery_method"] = listOf(deliveryMethod)
        }
        return queryParams
    }

    fun getLazyPagingItems(): LazyPagingItems<DeliveryListItemModel>? {
        return pagingItems
    }

    /**
     * If the setting comes back null, nothing changes and the list is not loaded. With an empty
     * support list, canRefresh becomes false and platformList keeps its old contents.
     */
    private suspend fun getDeliverySetting() {
        DeliverySettingUtil.getSetting(deliverySettingRepository, ShopUtil.getShopId2(shopRepository), true)?.let { result ->
            supportPlatforms.clear()
            result.support_platform?.let {
                supportPlatforms.addAll(it)
            }
            if (supportPlatforms.isNotEmpty()) {
                platformList.clear()
                platformList.addAll(supportPlatforms.filter { it.status == "activated" }.map {
                    it.platform
                })
                canRefresh.value = supportPlatforms.any { it.status == "activated" }
            } else {
                canRefresh.value = false
            }
            getDeliveryList()
        }
    }

    // The list's actions under the names the order detail and its dialogs use.

    fun completeOrder(orderId: String, onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) =
        setOrderComplete(orderId, onSuccess, onError)

    /** Accepts the order through the backend (platforms without an own client). */
    fun acceptOrder(orderId: String, onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) =
        uberConfirmOrder(orderId, "", onSuccess, onError)

    /** Marks the order ready the way its platform takes it (the order read from the backend). */
    fun readyOrder(orderId: String, onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) =
        viewModelScope.launch { deliveryRepository.getDeliveryOrderDetail(orderId).let { setOrderReady(orderId, it?.platformOrderId.orEmpty(), it?.platform ?: Platform.ubereats.name, it?.deliveryMethod.orEmpty(), onSuccess, onError) } }

    /**
     * Forwards to setOrderReady, with onFailure taking the place of onError.
     */
    fun placeOrder(
        orderId: String,
        platformOrderId: String,
        platform: String,
        deliveryMethod: String,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    ) = setOrderReady(orderId, platformOrderId, platform, deliveryMethod, onSuccess, onFailure)

    /**
     * Same as refresh, so it does nothing while loading.
     */
    fun loadOrders() = refresh()

    /**
     * Same as refresh, so it does nothing while loading.
     */
    fun refreshList() = refresh()

    /**
     * The statusFilter property already has a JVM getter named getStatusFilter; the JvmName gives
     * this function a different JVM name so the two do not clash.
     */
    @JvmName("statusFilterState")
    fun getStatusFilter(): MutableState<String> = statusFilter

    /**
     * Same as above for the pagingEnabled property getter.
     */
    @JvmName("pagingEnabledState")
    fun getPagingEnabled(): MutableState<Boolean> = pagingEnabled
}
