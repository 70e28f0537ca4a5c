/*
 * Drives a paged list of past third-party orders, filtered by keyword, status, delivery method and
 * a time window. initPage sets a default window and starts the first query. That query builds a
 * parameter map through buildThirdPartyOrdersQuery and gets a paging flow from the order
 * repository. Later filter changes go through refreshParamsAndRequest, which rewrites the shared
 * extraParams map and calls refresh on pagingItems, so the screen must hand back pagingItems after
 * collecting pagingDataFlow. extraParams, searchText, loadState and hasMore are inherited from
 * OrderListBaseViewModel.
 */
package com.fensaren.module_order_list.history.third_party.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import app.common.util.ShopUtil
import app.util.DateFormatter
import com.fensaren.data.delivery.orderpin.repository.DeliverySettingRepository
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.view_model.OrderListBaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import order.query.buildThirdPartyOrdersQuery
import java.util.Calendar
import java.util.TimeZone

class ThirdPartyHistoryViewModel(
    private val shopRepository: ShopRepository,
    private val orderRepository: OrderRepository,
    private val deliverySettingRepository: DeliverySettingRepository
) : OrderListBaseViewModel() {

    /**
     * Set by getOnlineHistoryList; because it is Compose state, the screen recomposes when a new
     * flow is assigned.
     */
    var pagingDataFlow: Flow<PagingData<NewOnlineOrderItemModel>>? by mutableStateOf(null)
    /**
     * While this is null, refreshParamsAndRequest still rebuilds extraParams, but the safe-call
     * skips the reload.
     */
    var pagingItems: LazyPagingItems<NewOnlineOrderItemModel>? by mutableStateOf(null)

    val isRefreshing: MutableState<Boolean> = mutableStateOf(false)

    var keywords: String = ""
    private val isOnlyThirdParty = mutableStateOf(false)
    private val deliveryMethodLabel = mutableStateOf(R.string.order_delivery_method)
    private val loadingFlags = arrayOf(isOnlyThirdParty, hasMore)
    var deliveryMethod: String = ""
        private set
    /**
     * Blank means every status in allStatusList on the first load, but an empty list in
     * refreshParamsAndRequest, because mapStatusToStatusList has no case for "".
     */
    var status = ""
    /**
     * Epoch milliseconds; stays 0 until setDefaultDateRange or setOrderTimeRange assigns it.
     */
    val orderStartTime = mutableStateOf(0L)
    val orderEndTime = mutableStateOf(0L)
    private val keywordInput = mutableStateOf("")
    private var statusList = mutableListOf<String>()
    private var allStatusList =
        listOf(
            "completed",
            "refunded",
            "cancelled",
            "to_deliver_cancelled",
            "reject_cancelled",
            "delivering_cancelled",
            "upcoming_cancelled",
        )
    val deliveryMethodEnabled = mutableStateOf(false)

    /**
     * Both bounds are written before the refresh, so the rebuilt query always sees the new pair
     * together.
     */
    fun setOrderTimeRange(
        start: Long,
        end: Long,
    ) {
        orderStartTime.value = start
        orderEndTime.value = end
        refreshParamsAndRequest()
    }

    private fun getOnlineHistoryList() {
        viewModelScope.launch {
            val keywords = searchText.value
            // A non-blank status is sent as a one-element list without the mapping that
            // refreshParamsAndRequest applies.
            val statusList = status.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: allStatusList
            val deliveryMethod = if (deliveryMethodEnabled.value) deliveryMethod else ""
            val orderStartTime = orderStartTime.value
            val orderEndTime = orderEndTime.value
            // Third-party-only filtering applies exactly when delivery is disabled.
            val isOnlyThirdparty = !deliveryMethodEnabled.value
            extraParams =
                getOnlineHistoryListParams(
                    keywords,
                    statusList,
                    deliveryMethod,
                    orderStartTime,
                    orderEndTime,
                    isOnlyThirdparty,
                )
            // Replaces the whole flow rather than refreshing, so the screen starts collecting a
            // fresh stream.
            pagingDataFlow = orderRepository.getOnlineOrders(extraParams)
        }
    }

    private suspend fun getOnlineHistoryListParams(
        keywords: String?,
        statusList: List<String>,
        deliveryMethod: String?,
        orderStartTime: Long,
        orderEndTime: Long,
        isOnlyThirdparty: Boolean,
    ): Map<String, Any?> {
        // The shop id is resolved again on every query build.
        val shopId = ShopUtil.getShopId2(shopRepository)
        return orderRepository.buildThirdPartyOrdersQuery(
            shopId = shopId,
            isOnlyThirdParty = isOnlyThirdparty,
            keyword = keywords,
            statusList = statusList,
            deliveryMethod = deliveryMethod,
            orderStartTime = orderStartTime,
            orderEndTime = orderEndTime,
        )
    }

    /**
     * The date range is set before the query is launched so the first request uses it.
     * getOnlineHistoryList starts its own coroutine, so loadState becomes Completed before that
     * request finishes.
     */
    fun initPage(deliveryEnabled: Boolean) {
        viewModelScope.launch {
            setDefaultDateRange()
            deliveryMethodEnabled.value = deliveryEnabled
            statusList.addAll(
                listOf(
                    "completed",
                    "cancelled",
                ),
            )
            getOnlineHistoryList()
            loadState = LoadState.Completed
        }
    }

    /**
     * Finds midnight today in DateFormatter's zone and then steps back two days. If today is the
     * 10th, the window runs from the 8th at 00:00:00 to the 10th at 23:59:59.
     */
    fun setDefaultDateRange() {
        val calendar =
            Calendar.getInstance(TimeZone.getTimeZone(DateFormatter.timeZoneId))
        calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val endTime = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, -2)
        val startTime = calendar.timeInMillis
        // The bounds are rendered in the clock style DateFormatter.is12Hour reports and then
        // parsed back to milliseconds, so the window edges always land on whole seconds.
        val startString =
            if (DateFormatter.is12Hour()) {
                "${DateFormatter.formatDate(
                    startTime,
                    "yyyy-MM-dd",
                )} 00:00:00 ${DateFormatter.amPmLabel("AM")}"
            } else {
                "${DateFormatter.formatDate(startTime, "yyyy-MM-dd")} 00:00:00"
            }

        val endString =
            if (DateFormatter.is12Hour()) {
                "${DateFormatter.formatDate(
                    endTime,
                    "yyyy-MM-dd",
                )} 11:59:59 ${DateFormatter.amPmLabel("PM")}"
            } else {
                "${DateFormatter.formatDate(endTime, "yyyy-MM-dd")} 23:59:59"
            }

        orderStartTime.value = DateFormatter.parseToMillis(startString)
        orderEndTime.value = DateFormatter.parseToMillis(endString)
    }

    /**
     * Maps UI status codes to backend statuses. CANCELLED expands to five variants, and any other
     * code, including blank, gives an empty list.
     */
    private fun mapStatusToStatusList(status: String): List<String> {
        return when (status) {
            "PAID" -> listOf("completed")
            "REFUNDED" -> listOf("refunded")
            "CANCELLED" -> listOf(
                "cancelled",
                "to_deliver_cancelled",
                "reject_cancelled",
                "delivering_cancelled",
                "upcoming_cancelled"
            )
            else -> emptyList()
        }
    }

    override fun refreshParamsAndRequest() {
        viewModelScope.launch {
            val keywords = searchText.value
            val statusList = mapStatusToStatusList(status)
            // Unlike getOnlineHistoryList, the delivery method is sent even when delivery is
            // disabled.
            val deliveryMethod = deliveryMethod
            val orderStartTime = orderStartTime.value
            val orderEndTime = orderEndTime.value
            val isOnlyThirdparty = !deliveryMethodEnabled.value
            val latestParams =
                getOnlineHistoryListParams(
                    keywords,
                    statusList,
                    deliveryMethod,
                    orderStartTime,
                    orderEndTime,
                    isOnlyThirdparty,
                )

            // ✅ Just update the map directly
            extraParams.clear()
            // Mutates the existing map instead of assigning a new one, so anything holding this
            // reference sees the new filters on the next load.
            extraParams.putAll(latestParams)

            // ✅ Trigger PagingSource reload
            pagingItems?.refresh()
        }
    }

    override fun updateSearchText(value: String) {
        // Trimming keeps surrounding spaces from changing the keyword sent to the query.
        searchText.value = value.trim()
        refreshParamsAndRequest()
    }
}
