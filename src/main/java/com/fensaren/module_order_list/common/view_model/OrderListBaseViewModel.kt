/*
 * Holds the Compose-observable state shared by order list screens: the paging flow and its
 * collected items, the page load state, search text, filter selections and flags for refresh,
 * load-more, empty results and the filter side menu. Subclasses supply the behaviour by overriding
 * onSearchChanged and refreshParamsAndRequest. updateSearchText is the entry point for search
 * input: it stores the trimmed text and then calls onSearchChanged. Properties backed by
 * mutableStateOf cause recomposition when written. The plain vars (filter lists, selected indexes
 * and extra params) do not, so screens only see their changes after a refresh.
 */
package com.fensaren.module_order_list.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import kotlinx.coroutines.flow.Flow
import app.util.StringResources

abstract class OrderListBaseViewModel : ViewModel() {

    /** 分页数据流 */
    var pagingFlow: Flow<PagingData<OrderItemModel>>? by mutableStateOf(null)

    /** 分页数据源活动对象 */
    var lazyPagingItems: LazyPagingItems<OrderItemModel>? by mutableStateOf(null)

    /** 页面加载状态 */
    var loadState: LoadState by mutableStateOf(LoadState.NoLoading)

    /**
     * Always holds the trimmed value written by updateSearchText, for example "  A12 " is stored
     * as "A12".
     */
    val searchText = mutableStateOf("")

    val isExpanded = mutableStateOf(false)

    /**
     * Plain list, not Compose state, so replacing it alone does not redraw the screen.
     */
    var statusFilters = listOf<String>()
    val filterKey = ""
    var typeFilters = listOf<String>()
    var paymentFilters = listOf<String>()

    var selectedIndexes = listOf<Int>()

    /** 下拉刷新状态 */
    private val isRefreshing: MutableState<Boolean> = mutableStateOf(false)

    /** 是否加载更多 */
    val isLoadingMore: MutableState<Boolean> = mutableStateOf(false)

    /** 是否有更多 */
    val hasMore: MutableState<Boolean> = mutableStateOf(false)

    /** 展示筛选侧边菜单 */
    val showFilter: MutableState<Boolean> = mutableStateOf(false)

    /** 分页数据是否为空 */
    val isEmpty: MutableState<Boolean> = mutableStateOf(false)

    private val typeTitleRes = mutableStateOf(R.string.order_type)
    private val paymentTitleRes = mutableStateOf(R.string.order_payment_method)
    private val statusTitleRes = mutableStateOf(R.string.order_status)

    /**
     * Resolved once, when the view model is created, through StringResources.
     */
    private val allLabel = mutableStateOf(StringResources.getString(R.string.common_all))

    /**
     * A LinkedHashMap keeps insertion order. Because the type is a read-only Map, callers change
     * it by assigning a new map.
     */
    var extraParams: Map<String, Any?> = LinkedHashMap()

    /**
     * Trimming runs before the hook, so onSearchChanged always sees the stored, trimmed text.
     */
    open fun updateSearchText(value: String) {
        searchText.value = value.trim()
        onSearchChanged()
    }

    /**
     * Default does nothing. Subclasses override it to react, for example by re-running the query.
     */
    open fun onSearchChanged() {
        // override in implementation if needed
    }

    /** Rebuilds the list query from the current filters and reloads the list. */
    open fun refreshParamsAndRequest() {}

    /** The pull-to-refresh state of the list. */
    fun refreshingState(): MutableState<Boolean> = isRefreshing
}
