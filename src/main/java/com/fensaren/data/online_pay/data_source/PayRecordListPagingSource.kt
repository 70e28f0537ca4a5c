/*
 * Loads online pay records page by page on the IO dispatcher for Paging 3, turning each page
 * number into a query and each reply into a page with its neighbouring keys.
 */
package com.fensaren.data.online_pay.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.OnlinePayApi
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pages through the online pay records, `limit` a page; queryParams are sent with every page,
 * with page_num and page_size added.
 */
class PayRecordListPagingSource(
    private val api: OnlinePayApi,
    private val queryParams: Map<String, @JvmSuppressWildcards Any>,
    private val limit: Int,
) : PagingSource<Int, OnlinePayRecordModel>() {

    /** A refresh always restarts at page 1. */
    override fun getRefreshKey(state: PagingState<Int, OnlinePayRecordModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OnlinePayRecordModel> {
        // A null key means the first load or a refresh, which starts at page 1.
        val page = params.key ?: 1
        // The + lets page_num and page_size override any same keys in queryParams.
        val query = queryParams + mapOf("page_num" to page, "page_size" to limit)
        return try {
            val response = withContext(Dispatchers.IO) { api.getPayRecords(query) }
            if (response.code == 0) {
                val items = response.data?.items ?: emptyList()
                LoadResult.Page(
                    data = items,
                    prevKey = if (page == 1) null else page - 1,
                    nextKey = if (items.size < limit) null else page + 1,
                )
            } else {
                LoadResult.Error(Exception(response.msg))
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
