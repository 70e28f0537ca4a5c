package com.fensaren.module_common.request.base

import androidx.paging.PagingSource
import com.fensaren.project_common.net.CommonApiException

/**
 * One page of a list the backend numbers from page 1 in pages of [pageSize]: [fetch] asks for the
 * page, a non-zero code is an error carrying the server's msg, [items] takes the page's rows from
 * the data, and a page shorter than pageSize is the last. Any exception becomes an error result.
 */
suspend fun <T : Any, D> loadNumberedPage(
    params: PagingSource.LoadParams<Int>,
    pageSize: Int,
    fetch: suspend (page: Int) -> BaseModel<D>,
    items: (page: Int, data: D?) -> List<T>?,
): PagingSource.LoadResult<Int, T> {
    val page = params.key ?: 1
    return try {
        val response = fetch(page)
        if (response.code != 0) return PagingSource.LoadResult.Error(CommonApiException(response.msg))
        val rows = items(page, response.data).orEmpty()
        PagingSource.LoadResult.Page(
            data = rows,
            prevKey = if (page == 1) null else page - 1,
            nextKey = if (rows.size < pageSize) null else page + 1
        )
    } catch (e: Exception) {
        PagingSource.LoadResult.Error(e)
    }
}

/** [queryParams] with the page's page_num and page_size added. */
fun pageNumQuery(queryParams: Map<String, Any?>, page: Int, pageSize: Int): Map<String, Any?> =
    queryParams + mapOf("page_num" to page, "page_size" to pageSize)
