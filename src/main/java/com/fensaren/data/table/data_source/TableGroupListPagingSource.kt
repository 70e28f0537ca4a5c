package com.fensaren.data.table.data_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.TableApi
import app.log.LogUtils
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.table.repository.getTableListNoPagingWithErrorHandling
import com.fensaren.project_common.net.CommonApiException

/**
 * Pages the table list group by group: with a group list and no group filter in [queryParams],
 * page n holds the tables of the n-th group (so the list fills area by area); otherwise (a group is
 * selected, or a search without groups) the pages are the backend's pages of [PAGE_SIZE] tables.
 *
 * [queryParams] is read on every load: the view model updates the map in place and refreshes.
 * [excludeTableId] (the current table) is left out; [tableGroupOrderId] is the order the list is
 * shown for and [groupId] the group it starts at.
 */
class TableGroupListPagingSource(
    private val tableApi: TableApi,
    private val groupList: List<TableFilterGroupListItemModel>,
    private val queryParams: Map<String, Any>,
    private val excludeTableId: String?,
    private val tableGroupOrderId: String?,
    private val groupId: String?,
    private val repository: TableRepository,
) : PagingSource<Int, TableListItemModel>() {

    override fun getRefreshKey(state: PagingState<Int, TableListItemModel>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TableListItemModel> {
        val request = HashMap(queryParams)
        val groups = groupList.toList()
        val byGroup = groups.isNotEmpty() && request["group_ids"] == null && request["is_search"] != true
        val key = params.key ?: if (byGroup) startGroupIndex(groups) else 1
        if (byGroup) {
            request["group_ids"] = listOf(groups[key].group_id)
            request["page_num"] = 1
            request["page_size"] = GROUP_PAGE_SIZE
        } else {
            request["page_num"] = key
            request["page_size"] = PAGE_SIZE
        }
        val dto = getTableListNoPagingWithErrorHandling(LogUtils.buildCallStack(), repository, request)
        val data = dto.data
        if (dto.code != 0 || data == null) {
            return LoadResult.Error(CommonApiException(dto.msg))
        }
        val items = data.items.orEmpty()
        repository.normalizeShapeConfigs(tableItems = items)
        val shown = items.filter { excludeTableId.isNullOrEmpty() || it.table_id != excludeTableId }
        return if (byGroup) {
            LoadResult.Page(
                data = shown,
                prevKey = if (key > 0) key - 1 else null,
                nextKey = if (key + 1 < groups.size) key + 1 else null
            )
        } else {
            val total = data.total
            val hasMore = if (total != null) key * PAGE_SIZE < total else items.size >= PAGE_SIZE
            LoadResult.Page(
                data = shown,
                prevKey = if (key > 1) key - 1 else null,
                nextKey = if (hasMore) key + 1 else null
            )
        }
    }

    private fun startGroupIndex(groups: List<TableFilterGroupListItemModel>): Int =
        groups.indexOfFirst { it.group_id == groupId }.coerceAtLeast(0)

    companion object {
        const val PAGE_SIZE = 50
        const val GROUP_PAGE_SIZE = 500
    }
}
