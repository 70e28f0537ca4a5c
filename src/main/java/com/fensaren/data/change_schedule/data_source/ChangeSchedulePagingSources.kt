/*
 * Two paging sources over ChangeScheduleApi with the same shape. Each load builds its query with
 * pageNumQuery from queryParams, the page number and pageSize, and loadNumberedPage turns the
 * reply into a page through the mapper's items list. Only the attendance source reports anything
 * beyond the items, namely the first page's total. Neither source keeps state between loads apart
 * from its constructor arguments.
 */
package com.fensaren.data.change_schedule.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.module_common.request.base.loadNumberedPage
import com.fensaren.module_common.request.base.pageNumQuery

/**
 * Staff of the attendance list, page_num from 1 in pages of pageSize. The first page's total goes
 * to onFirstResult.
 */
class AttendanceStaffListPagingSource(
    private val changeScheduleApi: ChangeScheduleApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
    private val onFirstResult: (Int) -> Unit,
) : PagingSource<Int, AttendanceStaffModel>() {

    /**
     * onFirstResult fires on every load of page 1, a refresh included, and gets 0 when data or its
     * total is null.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AttendanceStaffModel> =
        loadNumberedPage(params, pageSize, { page -> changeScheduleApi.attendanceStaffList(pageNumQuery(queryParams, page, pageSize)) }) { page, data ->
            if (page == 1) onFirstResult(data?.total ?: 0)
            data?.items
        }

    /**
     * A null refresh key makes an invalidated list reload from the initial key.
     */
    override fun getRefreshKey(state: PagingState<Int, AttendanceStaffModel>): Int? = null
}

/** Settled card transactions (settlement history), page_num from 1 in pages of pageSize. */
class SettlementHistoryListPagingSource(
    private val changeScheduleApi: ChangeScheduleApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, UnSettledTransactionModel>() {

    /**
     * The page number is unused here (the `_`), because this list reports no total.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UnSettledTransactionModel> =
        loadNumberedPage(params, pageSize, { page -> changeScheduleApi.settlementHistoryList(pageNumQuery(queryParams, page, pageSize)) }) { _, data ->
            data?.items
        }

    /**
     * As with the attendance list, a refresh starts over from the initial key.
     */
    override fun getRefreshKey(state: PagingState<Int, UnSettledTransactionModel>): Int? = null
}
