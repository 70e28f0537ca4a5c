/*
 * Drives a history order list page: initPage sets a default date range, reads the user's
 * permission, loads open payment channels and shop accounts, starts a payments_hub terminal fetch,
 * and then builds the first query and paging flow through getOrderHistoryList. Later changes to
 * the date range, search or filters all go through refreshParamsAndRequest. That method rebuilds
 * the query into the existing extraParams map and refreshes lazyPagingItems. startTime, endTime
 * and userId are shared by both query paths, so initPage sets them before it builds any query.
 */
package com.fensaren.module_order_list.history.in_store.view_model

import androidx.collection.ArrayMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.util.DateFormatter
import app.common.util.ShopUtil
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.PayChannelItemModel
import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.checkPermission
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.common.view_model.OrderListBaseViewModel
import extensions.isTrue
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.launch
import orderquery.buildOrderQuery

/**
 * 历史订单列表页 ViewModel。
 *
 * 负责历史订单（门店、外卖、自取）列表页的数据加载，包括：
 * - 支付渠道、店铺账号及用户权限的初始化
 * - 构建并拉取历史订单 Paging 流
 * - 时间范围与筛选条件变更后刷新查询参数
 */
class GalneVelViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository
) : OrderListBaseViewModel() {

    /**
     * Stays null when the user holds all_completed_order_view. Otherwise it is set to the user's
     * own id in initPage and passed as userId to every query built here.
     */
    var userId: String? = null

    val isLoading = mutableStateOf(false)


    var keyword: String = ""


    /** 起始时间戳（毫秒） */
    val startTime = mutableStateOf<Long>(0)

    /** 结束时间戳（毫秒） */
    val endTime = mutableStateOf<Long>(0)

    private val filterText: MutableState<String> = mutableStateOf("")


    /**
     * Read in refreshParamsAndRequest with the first entry of selectedIndexes as the key. The
     * resulting name becomes the only searchStores entry.
     */
    val idToNameMap = ArrayMap<Int, String>()


    private val stateFlags = arrayOf(isRefreshing, isLoadingMore, hasMore, showFilter)
    val payChannels = mutableListOf<PayChannelItemModel>()
    val allCompletedOrderPermission = mutableStateOf(false)

    val accountList: MutableList<ShopAccountListItemModel> = mutableListOf()

    /**
     * Both bounds are stored before the refresh, so the rebuilt query sees the new range.
     */
    fun updateTimeRange(startTimeMillis: Long, endTimeMillis: Long) {
        this.startTime.value = startTimeMillis
        this.endTime.value = endTimeMillis
        refreshParamsAndRequest()
    }

    /**
     * 内部方法：构造查询参数并创建分页数据流。
     */
    private fun getOrderHistoryList(
        restaurantType: String?,
        searchStores: List<String>?,
        searchPendingStatusTypes: List<String>?
    ) {
        // pagingFlow is assigned only when this coroutine finishes, after the shop id and query
        // are resolved. Code that reads pagingFlow before then still sees the previous value.
        viewModelScope.launch {
            val curShopId = ShopUtil.getShopId2(shopRepository)


            // Arguments are routed by parameter name. restaurantType becomes searchText and
            // searchStores becomes pendingStatuses. When called from initPage, the
            // PAID/CANCELLED/REFUNDED list arrives as searchStores and so ends up as
            // pendingStatuses.
            this@GalneVelViewModel.extraParams = orderRepository.buildOrderQuery(
                shopId = curShopId,
                searchText = restaurantType,
                pendingStatusTypes = searchPendingStatusTypes,
                pendingStatuses = searchStores,
                userId = userId,
                startTime = startTime.value,
                endTime = endTime.value,
            )

            this@GalneVelViewModel.pagingFlow =
                orderRepository.getHistoryOrders(this@GalneVelViewModel.extraParams)
        }
    }


    /**
     * 页面初始化入口，完成初始数据加载：
     * - 默认时间范围
     * - 用户权限判断
     * - 支付渠道配置
     * - 店铺账号列表
     * - 构造初始 Paging 查询参数
     * - 初始化完成状态控制
     *
     * @param restaurantType 作为查询参数传入（可选）
     */
    fun initPage(
        restaurantType: String? = null
    ) {
        // The steps run in order inside one coroutine. loadState is set to Completed as soon as
        // getOrderHistoryList has launched its own coroutine, which can be before pagingFlow is
        // built.
        viewModelScope.launch {
            // 重置默认时间范围
            resetDefaultTimeRange()

            //获取用户权限
            val userInfo = userRepository.getUserInfoFromLocal()
            userInfo?.user?.let {
                allCompletedOrderPermission.value = it.checkPermission("all_completed_order_view")
                // userId is written only when the permission is missing. If userInfo or its user
                // is null, both userId and the permission flag keep their earlier values.
                if (!allCompletedOrderPermission.value) {
                    userId = it.userId
                }
            }

            //获取支付渠道
            val payChannelResult = shopRepository.getPayChannel(ShopUtil.getShopId2(shopRepository))
            // On failure payChannels is left as it was, not cleared.
            if (payChannelResult.isSuccess) {
                val result = payChannelResult.getOrNull()!!
                payChannels.clear()
                // Only channels whose is_open is true are kept, with offline channels first and
                // online channels after them.
                payChannels.addAll(result.payChannelList.filter { it.is_open.isTrue() })
                payChannels.addAll(result.onlinePayChannelList.filter { it.is_open.isTrue() })
            }
            //获取店铺账号列表
            val accountResult = shopRepository.getShopAccountList(ShopUtil.getShopId2(shopRepository))
            if (accountResult.isSuccess) {
                accountList.clear()
                accountList.addAll(accountResult.getOrNull()!!)
            }
            //获取第三方配置
            updatePaxThirdParty()

            // The same three statuses are the fallback in refreshParamsAndRequest when typeFilters
            // is empty.
            val pendingStatuses = listOf("PAID", "CANCELLED", "REFUNDED")
            val searchPendingStatusTypes = listOf(
                "in-store",
                "take-away",
                "self_delivery",
                "self_pick_up"
            )
            getOrderHistoryList(restaurantType, pendingStatuses, searchPendingStatusTypes)
            loadState = LoadState.Completed
        }
    }


    fun resetDefaultTimeRange() {
        // Truncates the current time to midnight in DateFormatter's time zone.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(DateFormatter.timeZoneId))
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        val endTime = calendar.timeInMillis

        // With today as day D, the window runs from D−2 at 00:00:00 to D at 23:59:59, which covers
        // three calendar days.
        calendar.add(Calendar.DAY_OF_YEAR, -2)
        val startTime = calendar.timeInMillis

        // 设置默认时间范围
        val defaultStartDate = if (DateFormatter.is12Hour()) {
            // In 12-hour mode the start is written as 00:00:00 with the AM label, and the end as
            // 11:59:59 with the PM label.
            DateFormatter.format(startTime, "yyyy-MM-dd") + " 00:00:00 " + DateFormatter.amPmLabel("AM")
        } else {
            DateFormatter.formatMillis(startTime, "yyyy-MM-dd") + " 00:00:00"
        }

        val defaultEndDate = if (DateFormatter.is12Hour()) {
            DateFormatter.format(endTime, "yyyy-MM-dd") + " 11:59:59 " + DateFormatter.amPmLabel("PM")
        } else {
            DateFormatter.formatMillis(endTime, "yyyy-MM-dd") + " 23:59:59"
        }

        // The local startTime and endTime shadow the state fields, so the qualified names are
        // needed. The strings are parsed back into milliseconds before they are stored.
        this@GalneVelViewModel.startTime.value = DateFormatter.parseToMillis(defaultStartDate)
        this@GalneVelViewModel.endTime.value = DateFormatter.parseToMillis(defaultEndDate)
    }



    private fun updatePaxThirdParty() {
        viewModelScope.launch {
            val shopFullSettingModel = ShopUtil.getShopFullSetting(shopRepository)
            // A missing setting or pay channel list counts as having no payments_hub, and the
            // fetch is skipped.
            val containPaymentHub = shopFullSettingModel?.payChannelList?.any { it.enum == "payments_hub" } ?: false
            if (!containPaymentHub) return@launch
            shopRepository.getThirdPartyTerminalList(
                ShopUtil.getShopId2(shopRepository),
                "payments_hub",
                false,
            )
        }
    }

    /**
     * 根据当前筛选条件重建查询参数并刷新列表。
     */
    override fun refreshParamsAndRequest() {
        viewModelScope.launch {
            // Only the first selected index is used, so at most one store name reaches the query.
            val storeNames = when {
                selectedIndexes.isNotEmpty() -> idToNameMap[selectedIndexes[0]]
                else -> null
            }

            // The first statusFilters entry becomes restaurantType. filterKey becomes a one-item
            // createdBy list, or an empty list when blank.
            val resultParams = orderRepository.buildOrderQuery(
                shopId = ShopUtil.getShopId2(shopRepository),
                searchText = searchText.value,
                restaurantType = if (statusFilters.isNotEmpty()) statusFilters.first() else null,
                pendingStatuses = if (typeFilters.isEmpty()) listOf("PAID", "CANCELLED", "REFUNDED") else typeFilters,
                createdBy = if (filterKey.isNotEmpty())listOf(filterKey)else emptyList(),
                userId = userId,
                payChannels = paymentFilters,
                startTime = startTime.value,
                endTime = endTime.value,
                searchStores = storeNames?.let { listOf(it) } ?: listOf(),
            )
            // The map object is kept and its contents replaced, rather than assigning a new map.
            extraParams.clear()
            extraParams.putAll(resultParams)
            // If lazyPagingItems is null, the params are still updated but no reload happens.
            lazyPagingItems?.refresh()
        }
    }

    /** A search or filter change reloads the list with the new query. */
    override fun onSearchChanged() {
        refreshParamsAndRequest()
    }

    /** Back to no filters and no search, then loads the list again from the start (initPage). */
    fun resetFilter() {
        // filterKey is not cleared here. initPage then also resets the date range and builds a
        // fresh pagingFlow instead of calling refreshParamsAndRequest.
        statusFilters = listOf()
        typeFilters = listOf()
        paymentFilters = listOf()
        selectedIndexes = listOf()
        keyword = ""
        searchText.value = ""
        isExpanded.value = false
        showFilter.value = false
        // the page's first load (the fragment's onViewReady): default time range, query, paging flow
        initPage()
    }
}
