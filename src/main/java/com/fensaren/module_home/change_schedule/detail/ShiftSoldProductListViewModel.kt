/*
 * Builds the paged list of products sold in a shift, using the shop id as the only field it sets
 * on the request. initProductList fills the request, builds a pager whose factory gives that
 * request to each new paging source, then marks loading Completed. refresh updates the shop id and
 * asks the registered LazyPagingItems to reload, which makes the pager create a fresh source.
 */
package com.fensaren.module_home.change_schedule.detail

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import app.common.util.ShopUtil
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.paging.ShiftSoldProductListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import api.ChangeScheduleApi

class ShiftSoldProductListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository,
): ViewModel() {

    /**
     * Shared with each paging source the pager creates; its fields are changed in place by
     * updateRequest.
     */
    private var request = DishesStatisticsRequestModel()

    private val loading = mutableStateOf(false)

    val isLoading: Boolean
        get() = loading.value

    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val getLoadState
        get() = loadState.value

    /**
     * Null until initProductList's coroutine finishes; the Completed state set afterwards tells
     * the screen it can collect.
     */
    private var pagingFlow: Flow<PagingData<ProductSkuModel>>? = null

    val getPagingFlow: Flow<PagingData<ProductSkuModel>>?
        get() = pagingFlow

    /**
     * Registered by the screen through setPagingItems; without it, refresh has nothing to reload.
     */
    private var pagingItems: LazyPagingItems<ProductSkuModel>? = null

    val getPagingItems: LazyPagingItems<ProductSkuModel>?
        get() = pagingItems

    /**
     * Sets only the shop id, so shift id and status keep whatever values the request model starts
     * with.
     */
    private suspend fun updateRequest() {

        request.shopId = ShopUtil.getShopId2(shopRepository)
    }

    fun initProductList() {
        viewModelScope.launch {
            updateRequest()
            pagingFlow = Pager(
                PagingConfig(pageSize = 20)
            ) {
                // Called again on each refresh, so the reloaded source receives the request after
                // updateRequest has run.
                ShiftSoldProductListPagingSource(changeScheduleApi).let {
                    it.setRequest(request)
                    it
                }
            }.flow.cachedIn(viewModelScope)
            setLoadState(LoadState.Completed)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            // Reload happens only after the shop id lookup completes, because both run in the same
            // coroutine.
            pagingItems?.refresh()
        }
    }

    fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    fun setPagingFlow(p: Flow<PagingData<ProductSkuModel>>?) {
        pagingFlow = p
    }

    fun setPagingItems(p: LazyPagingItems<ProductSkuModel>?) {
        pagingItems = p
    }

    fun setLoading(b: Boolean) {
        loading.value = b
    }

}
