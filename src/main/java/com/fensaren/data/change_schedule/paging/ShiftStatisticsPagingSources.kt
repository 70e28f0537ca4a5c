/*
 * Pages through shift statistics lists from ChangeScheduleApi for the Paging library. Each
 * subclass of ShiftStatisticsPagingSource only picks the endpoint. The base class turns its stored
 * DishesStatisticsRequestModel into a request body with body(page), and load passes the page call
 * and the list extraction (the items of the response data) to loadNumberedPage. The request has to
 * be stored with setRequest before the first load, because load reads it for every page.
 * ServerSettleRecordPagingSource pages the same way but sends only shop, platform and page fields.
 */
package com.fensaren.data.change_schedule.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.data.change_schedule.model.ShiftCategoryStatistics
import com.fensaren.data.change_schedule.model.ShiftMoneyOperateModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ServerSettleRequestModel
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.module_common.request.base.loadNumberedPage

/**
 * Sent as page_size in every body and also passed to loadNumberedPage, so the size asked of the
 * backend and the size the paging helper expects stay the same.
 */
private const val PAGE_SIZE = 20

/**
 * A shift statistics list, page_num from 1 in pages of 20, filtered by the request set before the
 * first load.
 */
abstract class ShiftStatisticsPagingSource<T : Any> : PagingSource<Int, T>() {

    /**
     * Read by body on each load. Until setRequest is called it holds a default
     * DishesStatisticsRequestModel.
     */
    protected var request = DishesStatisticsRequestModel()

    @JvmName("updateRequest")
    fun setRequest(request: DishesStatisticsRequestModel) {
        // Only replaces the field and does not invalidate the source. Pages already loaded keep
        // the old filters, and the new filters apply from the next load on.
        this.request = request
    }

    /** The request's filters as the body the backend takes. */
    protected fun body(page: Int): Map<String, Any?> = buildMap {
        put("shop_id", request.shopId)
        // Optional filters are sent only when set: empty strings and times of 0 or less are left
        // out. For example, a request with only shopId set, loading page 3, sends shop_id,
        // is_query_for_pending, page_num 3 and page_size 20.
        if (request.shiftId.isNotEmpty()) put("shift_id", request.shiftId)
        if (request.shiftSettlementId.isNotEmpty()) put("shift_settlement_id", request.shiftSettlementId)
        if (request.status.isNotEmpty()) put("status", request.status)
        if (request.startTime > 0) put("start_time", request.startTime)
        if (request.endTime > 0) put("end_time", request.endTime)
        // Unlike the optional filters, this flag is sent on every page, true or false.
        put("is_query_for_pending", request.isQueryForPending)
        put("page_num", page)
        put("page_size", PAGE_SIZE)
    }

    /**
     * Each subclass calls its own endpoint with body(page). The page number comes from
     * loadNumberedPage.
     */
    abstract suspend fun request(page: Int): BaseModel<BaseListModel<T>>

    /**
     * The mapper ignores its first argument and returns the response data's items, or null when
     * the response carries no data.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> =
        loadNumberedPage(params, PAGE_SIZE, { page -> request(page) }) { _, data -> data?.items }

    /**
     * Returning null means a refresh loads from the initial key, not from a page near the last
     * viewed position.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}

/** Products sold (status "paid") or refunded ("refunded") in a shift. */
class ProductListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<ProductSkuModel>() {
    override suspend fun request(page: Int) = changeScheduleApi.shiftProductList(body(page))
}

/** Products sold in the current (or one) settlement. */
class ShiftSoldProductListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<ProductSkuModel>() {
    override suspend fun request(page: Int) = changeScheduleApi.shiftSettlementSoldDishesList(body(page))
}

/** Order discounts of a shift. */
class DiscountListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<ShiftOrderDiscountStatistics>() {
    override suspend fun request(page: Int) = changeScheduleApi.shiftDiscountList(body(page))
}

/** Top-ups of a shift. */
class TopUpListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<ShiftTopUpModel>() {
    override suspend fun request(page: Int) = changeScheduleApi.shiftTopUpList(body(page))
}

/** Tips of a shift. */
class TipsListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<ShiftTipsModel>() {
    /**
     * Has the same effect as setRequest under another name.
     */
    fun setRequestModel(request: DishesStatisticsRequestModel) = setRequest(request)

    override suspend fun request(page: Int) = changeScheduleApi.shiftTipsList(body(page))
}

/** Dish categories sold (status "paid") or refunded in a shift. */
class CategoryListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<ShiftCategoryStatistics>() {
    override suspend fun request(page: Int) = changeScheduleApi.shiftCategoryList(body(page))
}

/** Card payments of a shift through the PAX terminal, with their tips. */
class PaxCheckoutListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<PaxCheckoutInfoModel>() {
    override suspend fun request(page: Int) = changeScheduleApi.shiftPaxCheckoutList(body(page))
}

/** Pay-ins (status "pay_in") or pay-outs ("pay_out") of a shift's cash drawer. */
class MoneyOperateListPagingSource(private val changeScheduleApi: ChangeScheduleApi) : ShiftStatisticsPagingSource<ShiftMoneyOperateModel>() {
    override suspend fun request(page: Int) = changeScheduleApi.shiftMoneyOperateList(body(page))
}

/** The server's settlement records of a payment platform. */
class ServerSettleRecordPagingSource(private val changeScheduleApi: ChangeScheduleApi) : PagingSource<Int, TransactionItem>() {

    /**
     * Holds a default ServerSettleRequestModel until setRequest stores one, and is read again on
     * every load.
     */
    private var request = ServerSettleRequestModel()

    fun setRequest(request: ServerSettleRequestModel) {
        this.request = request
    }

    /**
     * Only shop_id and platform filter this list. The map is rebuilt for each page from the
     * current request, so a new request applies from the next page loaded.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TransactionItem> =
        loadNumberedPage(params, PAGE_SIZE, { page ->
            changeScheduleApi.serverSettleRecordList(
                mapOf(
                    "shop_id" to request.shopId,
                    "platform" to request.platform,
                    "page_num" to page,
                    "page_size" to PAGE_SIZE,
                )
            )
        }) { _, data -> data?.items }

    override fun getRefreshKey(state: PagingState<Int, TransactionItem>): Int? = null
}
