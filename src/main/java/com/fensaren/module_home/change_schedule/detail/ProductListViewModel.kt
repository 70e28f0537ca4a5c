/*
 * Backs a paged list of a shift's paid or refunded products. The screen's shift id and paid flag
 * live in Compose state and are copied into one request object by updateRequest, which runs before
 * the pager is built and before each refresh. The pager's factory hands that request to each new
 * paging source. The screen must set shift id and paid flag first, collect getPagingFlow once
 * non-null, and register its LazyPagingItems for refresh to act.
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
import com.fensaren.data.change_schedule.paging.ProductListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import api.ChangeScheduleApi

class ProductListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository,
): ViewModel() {

    /**
     * Single request object reused for the life of the view model; updateRequest overwrites its
     * fields in place rather than replacing it.
     */
    private var request = DishesStatisticsRequestModel()

    private val loading = mutableStateOf(false)

    val isLoading: Boolean
        get() = loading.value

    private val shiftId = mutableStateOf("")

    val getShiftId
        get() = shiftId.value

    private val paid = mutableStateOf(true)

    val isPaid
        get() = paid.value

    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val getLoadState
        get() = loadState.value

    /**
     * Stays null until the coroutine in initProductList has run, so the screen should wait for the
     * Completed load state before collecting.
     */
    private var pagingFlow: Flow<PagingData<ProductSkuModel>>? = null

    val getPagingFlow: Flow<PagingData<ProductSkuModel>>?
        get() = pagingFlow

    /**
     * Supplied by the screen; while null, refresh only updates the request and reloads nothing.
     */
    private var pagingItems: LazyPagingItems<ProductSkuModel>? = null

    val getPagingItems: LazyPagingItems<ProductSkuModel>?
        get() = pagingItems

    /**
     * Suspends while the shop id is fetched, so it is only called from coroutines.
     */
    private suspend fun updateRequest() {

        request.shopId = ShopUtil.getShopId2(shopRepository)
        request.shiftId = getShiftId
        // For example, with setPaid(false) the next request is sent with status "refunded".
        request.status = if(isPaid) "paid" else "refunded"
    }

    fun initProductList() {
        viewModelScope.launch {
            updateRequest()
            // cachedIn keeps loaded pages in viewModelScope, so recollecting the flow does not
            // refetch them.
            pagingFlow = Pager(
                PagingConfig(pageSize = 20)
            ) {
                // Runs again on every refresh or invalidation, so each new paging source gets the
                // request as updated just before.
                ProductListPagingSource(changeScheduleApi).let {
                    it.setRequest(getRequest())
                    it
                }
            }.flow.cachedIn(viewModelScope)
            setLoadState(LoadState.Completed)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            pagingItems?.refresh()
        }
    }

    fun getRequest() = request

    fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    fun setPaid(b: Boolean) {
        paid.value = b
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

    fun setShiftId(id: String) {
        shiftId.value = id
    }

}
