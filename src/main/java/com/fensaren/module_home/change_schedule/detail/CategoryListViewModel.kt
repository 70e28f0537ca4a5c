package com.fensaren.module_home.change_schedule.detail

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import api.ChangeScheduleApi
import app.common.util.ShopUtil
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.model.ShiftCategoryStatistics
import com.fensaren.data.change_schedule.paging.CategoryListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Dish categories sold or refunded in a shift (shift detail). Same shape as ProductListViewModel: setShiftId/setLoading open the list, initList builds the
 * pager, refresh reloads with the current filters.
 */
class CategoryListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    private val request = DishesStatisticsRequestModel()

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

    var pagingFlow: Flow<PagingData<ShiftCategoryStatistics>>? = null
        private set

    var pagingItems: LazyPagingItems<ShiftCategoryStatistics>? = null

    private suspend fun updateRequest() {
        request.shopId = ShopUtil.getShopId(shopRepository)
        request.shiftId = getShiftId
        request.status = if (isPaid) "paid" else "refunded"
    }

    fun initList() {
        viewModelScope.launch {
            updateRequest()
            pagingFlow = Pager(PagingConfig(pageSize = 20)) {
                CategoryListPagingSource(changeScheduleApi).apply { setRequest(request) }
            }.flow.cachedIn(viewModelScope)
            loadState.value = LoadState.Completed
        }
    }

    fun refresh() {
        viewModelScope.launch {
            updateRequest()
            pagingItems?.refresh()
        }
    }

    fun setLoading(b: Boolean) {
        loading.value = b
    }

    fun setShiftId(id: String) {
        shiftId.value = id
    }

    fun setPaid(b: Boolean) {
        paid.value = b
    }
}
