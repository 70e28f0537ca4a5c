package com.fensaren.data.cash_box.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.project_common.net.CommonApiException
import v1.CashBoxApi

/**
 * Cash drawer operations, page_num from 1 in pages of pageSize. Each first page's response (with
 * the query's totals) goes to onRefresh.
 */
class CashBoxListPagingSource(
    private val cashBoxApi: CashBoxApi,
    private val queryParams: Map<String, @JvmSuppressWildcards Any>,
    private val pageSize: Int,
    private val onRefresh: (CashOperationModel) -> Unit,
) : PagingSource<Int, CashRecordList>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CashRecordList> {
        val page = params.key ?: 1
        return try {
            val query = queryParams.toMutableMap<String, Any?>()
            query["page_num"] = page
            query["page_size"] = pageSize
            val response = cashBoxApi.getCashRecords(query)
            if (response.code != 0) return LoadResult.Error(CommonApiException(response.msg))
            val data = response.data ?: CashOperationModel()
            if (page == 1) onRefresh(data)
            val items = data.items.orEmpty()
            LoadResult.Page(
                data = items,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (items.size < pageSize) null else page + 1
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, CashRecordList>): Int? = null
}
