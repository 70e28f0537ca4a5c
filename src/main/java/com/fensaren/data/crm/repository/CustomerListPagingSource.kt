/*
 * Pages the customer list using 1-based page numbers as keys. Each load writes the page number and
 * size into the shared queryParams map before loadCustomerListWithErrorHandler sends it.
 */
package com.fensaren.data.crm.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.crm.model.CustomerModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import api.CrmApi

class CustomerListPagingSource(
    internal val crmApi: CrmApi,
    internal val queryParams: MutableMap<String, Any>,
    private val pageSize: Int
) : PagingSource<Int, CustomerModel>() {

    /**
     * With no refresh key, a refresh starts again from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CustomerModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CustomerModel> {
        val currentPage = params.key ?: 1
        queryParams["page_num"] = currentPage
        queryParams["page_size"] = params.loadSize

        val stackTrace = LogUtils.buildCallStack()
        val response = withContext(Dispatchers.IO) {
            loadCustomerListWithErrorHandler(stackTrace)
        }
        return if (response.code == 0) {
            // nextKey moves ahead by loadSize / pageSize pages. For example, with pageSize 20, a
            // first load of 60 at page 1 gives nextKey 4. An empty page ends paging.
            LoadResult.Page(
                data = response.data?.items ?: emptyList(),
                prevKey = if (currentPage == 1) null else currentPage - 1,
                nextKey = if (response.data?.items.isNullOrEmpty()) null else params.loadSize / pageSize + currentPage,
            )
        } else {
            LoadResult.Error(Exception())
        }
    }
}
