package com.fensaren.data.change_schedule.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.project_common.net.CommonApiException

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

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AttendanceStaffModel> {
        val page = params.key ?: 1
        return try {
            val query = queryParams.toMutableMap<String, Any?>()
            query["page_num"] = page
            query["page_size"] = pageSize
            val response = changeScheduleApi.attendanceStaffList(query)
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val items = response.data?.items.orEmpty()
            if (page == 1) onFirstResult(response.data?.total ?: 0)
            LoadResult.Page(
                data = items,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (items.size < pageSize) null else page + 1
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, AttendanceStaffModel>): Int? = null
}

/** Settled card transactions (settlement history), page_num from 1 in pages of pageSize. */
class SettlementHistoryListPagingSource(
    private val changeScheduleApi: ChangeScheduleApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
) : PagingSource<Int, UnSettledTransactionModel>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, UnSettledTransactionModel> {
        val page = params.key ?: 1
        return try {
            val query = queryParams.toMutableMap<String, Any?>()
            query["page_num"] = page
            query["page_size"] = pageSize
            val response = changeScheduleApi.settlementHistoryList(query)
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val items = response.data?.items.orEmpty()
            LoadResult.Page(
                data = items,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (items.size < pageSize) null else page + 1
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, UnSettledTransactionModel>): Int? = null
}
