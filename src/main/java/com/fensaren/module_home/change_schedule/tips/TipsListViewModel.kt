/*
 * Holds the state behind a paged tips list: a request model that gets the shop and shift ids, a
 * cached Pager flow built from that request, and Compose state for loading and load status. Call
 * initTipsList first to build the flow. The UI then passes its LazyPagingItems back through
 * setLazyPagingItems, so that refresh can update the request and reload the pages.
 */
package com.fensaren.module_home.change_schedule.tips

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import api.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.data.change_schedule.paging.TipsListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.common.util.ShopUtil

class TipsListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Null until the coroutine started by initTipsList has run updateRequest and built the Pager;
     * setPagingFlow can also replace it.
     */
    private var pagingFlow: Flow<PagingData<ShiftTipsModel>>? = null
    /**
     * Set by the UI; while this is null, refresh only updates the request and loads no pages.
     */
    private var lazyPagingItems: LazyPagingItems<ShiftTipsModel>? = null

    private val loading: MutableState<Boolean> = mutableStateOf(false)
    private val shiftId: MutableState<String> = mutableStateOf("")
    private val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    /**
     * One instance is shared with every TipsListPagingSource the factory creates, so field changes
     * made here reach the next source built after a refresh.
     */
    private val dishesStatisticsRequest = DishesStatisticsRequestModel()

    fun isLoading() = loading.value
    fun getLoadState() = loadState.value
    fun getDishesStatisticsRequest() = dishesStatisticsRequest
    fun getShiftId() = shiftId.value
    fun getPagingFlow() = pagingFlow
    fun getLazyPagingItems() = lazyPagingItems

    fun initTipsList() {
        viewModelScope.launch {
            updateRequest()
            // The request is filled before the Pager exists, so the first source already has the
            // shop id; cachedIn keeps loaded pages for new collectors until the ViewModel is
            // cleared.
            pagingFlow = Pager(
                config = PagingConfig(pageSize = 20),
                pagingSourceFactory = {
                    TipsListPagingSource(changeScheduleApi).apply {
                        setRequestModel(dishesStatisticsRequest)
                    }
                }
            ).flow.cachedIn(viewModelScope)

            setLoadState(LoadState.Completed)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            // Invalidating makes the Pager call the factory again, and the new source gets the
            // request that was just updated in place.
            lazyPagingItems?.refresh()
        }
    }

    fun setLoading(boolean: Boolean) {
        loading.value = boolean
    }

    fun setLoadState(loadStateValue: LoadState) {
        loadState.value = loadStateValue
    }

    fun setPagingFlow(pagingFlowValue: Flow<PagingData<ShiftTipsModel>>?) {
        pagingFlow = pagingFlowValue
    }

    fun setLazyPagingItems(pagingItems: LazyPagingItems<ShiftTipsModel>?) {
        lazyPagingItems = pagingItems
    }

    /**
     * Suspends while the shop id is fetched; shiftId is read from the Compose state at call time,
     * so the request holds whatever value that state has then.
     */
    suspend fun updateRequest() {
        dishesStatisticsRequest.run {
            shopId = ShopUtil.getShopId(shopRepository)
            shiftId = this@TipsListViewModel.getShiftId()
        }
    }
}
