/*
 * Cash drawer records are loaded through loadNumberedPage, which takes the page key, the page
 * size, a fetch lambda and a mapper from the reply's data to the page's items. The mapper also
 * gets the page number, which lets it report the totals once.
 */
package com.fensaren.data.cash_box.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.CashBoxApi
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.module_common.request.base.loadNumberedPage
import com.fensaren.module_common.request.base.pageNumQuery
import com.fensaren.project_common.net.CommonApiException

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

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CashRecordList> =
        loadNumberedPage(params, pageSize, { page -> cashBoxApi.getCashRecords(pageNumQuery(queryParams, page, pageSize)) }) { page, data ->
            val model = data ?: CashOperationModel()
            // onRefresh runs only for page 1; when data is null it gets an empty
            // CashOperationModel, whose totals are 0.
            if (page == 1) onRefresh(model)
            model.items
        }

    /**
     * With no refresh key, a refresh starts from the Pager's initial key, not from the position
     * last viewed.
     */
    override fun getRefreshKey(state: PagingState<Int, CashRecordList>): Int? = null
}
