/*
 * Pages per-shift order discount statistics from ChangeScheduleApi for a Compose list.
 * initDiscountList must run first, because pagingDataFlow stays null until its coroutine assigns
 * it. The coroutine fills the request with the shop id and the keyword, and only then sets the
 * load state to Completed. refresh repeats the request update and then reloads through the
 * LazyPagingItems that the UI hands back.
 */
package com.fensaren.module_home.change_schedule.discount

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
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.data.change_schedule.paging.DiscountListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.common.util.ShopUtil

class DiscountListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository
) : ViewModel(){
    var pagingDataFlow: Flow<PagingData<ShiftOrderDiscountStatistics>>? = null
    var pagingItems: LazyPagingItems<ShiftOrderDiscountStatistics>? = null
    private val loading = mutableStateOf(false)

    private val keyword = mutableStateOf("")

    var isLoading: Boolean
        get() = loading.value
        set(value) {
            loading.value = value
        }

    var getKeyword: String
        get() = keyword.value
        set(value) {
            keyword.value = value
        }

    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * The type is inferred from loadState, so callers read and write a LoadState here.
     */
    var getLoadState
        get() = loadState.value
        set(value) {
            loadState.value = value
        }

    var request = DishesStatisticsRequestModel()
        private set

    /**
     * 初始化折扣列表
     */
    fun initDiscountList() {
        viewModelScope.launch {
            // This runs before the Pager exists, so the first source created already carries the
            // shop id and shift id.
            updateRequest()
            pagingDataFlow = Pager(
                config = PagingConfig(pageSize = 20),
                pagingSourceFactory ={
                    DiscountListPagingSource(changeScheduleApi).apply {
                        // request is never reassigned, so every source receives the one instance
                        // that updateRequest mutates in place.
                        setRequest(request)
                    }
                }
            ).flow.cachedIn(viewModelScope)

            getLoadState =LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            // Reloading makes Paging call the factory again, and the new source picks up the
            // updated shift id.
            pagingItems?.refresh()
        }
    }

    suspend fun updateRequest() {
        request.apply {
            shopId = ShopUtil.getShopId2(shopRepository)
            shiftId = getKeyword
        }
    }



    /**
     * The isLoading setter already compiles to setLoading(Boolean), so this renames the method to
     * avoid a JVM signature clash.
     */
    @JvmName("setLoadingFn")
    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setKeyword(value: String) {
        getKeyword = value
    }
}
