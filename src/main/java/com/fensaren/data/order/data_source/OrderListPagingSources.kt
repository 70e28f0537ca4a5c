package com.fensaren.data.order.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.delivery.api.OrderPinDeliveryApi
import com.fensaren.data.order.model.NewOnlineOrderItemModel
import com.fensaren.data.order.model.OngoingOrderItemModel
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderPinOngoingOrderListModel
import com.fensaren.data.order.model.ThirdPartyOngoingOrderCountModel
import com.fensaren.data.order.model.transaction.OrderTransactionItemModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_common.request.base.loadNumberedPage
import com.fensaren.module_common.request.base.pageNumQuery
import com.fensaren.project_common.net.CommonApiException
import orderapi.OrderApi

/**
 * A page-numbered list of the order backend: page_num starts at 1 and pages of pageSize are
 * asked for until one comes back short.
 */
abstract class OrderPageNumPagingSource<T : Any>(
    private val initParams: Map<String, Any?>,
    private val pageSize: Int,
) : PagingSource<Int, T>() {

    abstract suspend fun request(params: Map<String, Any?>): BaseModel<BaseListModel<T>>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> =
        loadNumberedPage(params, pageSize, { page -> request(pageNumQuery(initParams, page, pageSize)) }) { _, data -> data?.items }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}

/** The in-store order history. */
class HistoryOrderListPagingSource(
    private val apiService: OrderApi,
    initParams: Map<String, Any?>,
    pageSize: Int,
) : OrderPageNumPagingSource<OrderItemModel>(initParams, pageSize) {
    override suspend fun request(params: Map<String, Any?>) = apiService.getOrderList(params)
}

/** The third-party (delivery platform) order history. */
class OnlineOrderListPagingSource(
    private val apiService: OrderApi,
    initParams: Map<String, Any?>,
    pageSize: Int,
) : OrderPageNumPagingSource<NewOnlineOrderItemModel>(initParams, pageSize) {
    override suspend fun request(params: Map<String, Any?>) = apiService.getOnlineOrderList(params)
}

/** The payment transactions of the shop. */
class OrderTransactionListPagingSource(
    private val apiService: OrderApi,
    initParams: Map<String, Any?>,
    pageSize: Int,
) : OrderPageNumPagingSource<OrderTransactionItemModel>(initParams, pageSize) {
    override suspend fun request(params: Map<String, Any?>) = apiService.getTransactionList(params)
}

/**
 * The open delivery-platform orders besides the listed in-store ones, counted by who hands them
 * over: the shop's own delivery (self_delivery) or the customer's pick-up (self_pick_up).
 */
class OngoingOrderFilter(private val thirdPartyCount: ThirdPartyOngoingOrderCountModel) {
    /** All open platform orders counted as the shop's own deliveries. */
    constructor(total: Int) : this(ThirdPartyOngoingOrderCountModel(self_delivery = total))

    fun pickedCount(): ThirdPartyOngoingOrderCountModel = thirdPartyCount

    companion object {
        /** Counts [items] (open platform orders) by their delivery method. */
        fun of(items: List<DeliveryListItemModel>): OngoingOrderFilter = OngoingOrderFilter(
            ThirdPartyOngoingOrderCountModel(
                self_delivery = items.count { it.deliveryMethod == "self_delivery" },
                self_pick_up = items.count { it.deliveryMethod == "self_pick_up" },
            )
        )
    }
}

/**
 * The ongoing orders of the home order centre. The paging values come in initParams
 * (page_num / page_size). Each load also reports the page's list model (IVU numbering and order
 * counts) and, on the first page, the count of open delivery-platform orders.
 */
class OngoingOrderListPagingSource(
    private val orderApi: OrderApi,
    private val deliveryApi: OrderPinDeliveryApi,
    private val initParams: Map<String, Any?>,
    private val ongoingOrderFilterCB: (OngoingOrderFilter) -> Unit,
    private val normalServingCB: (OrderPinOngoingOrderListModel) -> Unit,
) : PagingSource<Int, OngoingOrderItemModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OngoingOrderItemModel> {
        val page = params.key ?: (initParams["page_num"] as? Int ?: 1)
        val pageSize = initParams["page_size"] as? Int ?: 30
        return try {
            val query = initParams.toMutableMap()
            query["page_num"] = page
            query["page_size"] = pageSize
            val response = orderApi.getOngoingOrderList(query)
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val model = response.data ?: OrderPinOngoingOrderListModel()
            normalServingCB(model)
            if (page == 1) {
                val shopId = initParams["shop_id"]
                val delivery = runCatching {
                    deliveryApi.getUnclosedOrders(mutableMapOf<String, Any>("page_num" to 1, "page_size" to UNCLOSED_PAGE_SIZE).apply {
                        if (shopId != null) put("shop_id", shopId)
                    })
                }.getOrNull()
                if (delivery?.code == 0) ongoingOrderFilterCB(OngoingOrderFilter.of(delivery?.data?.items.orEmpty()))
            }
            val items = model.items.orEmpty()
            LoadResult.Page(
                data = items,
                prevKey = if (page <= 1) null else page - 1,
                nextKey = if (items.size < pageSize) null else page + 1
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, OngoingOrderItemModel>): Int? = null

    private companion object {
        /** How many open platform orders are fetched to count them by delivery method. */
        const val UNCLOSED_PAGE_SIZE = 200
    }
}
