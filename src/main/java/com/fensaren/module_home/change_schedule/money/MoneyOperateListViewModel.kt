package com.fensaren.module_home.change_schedule.money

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
import com.fensaren.data.change_schedule.model.ShiftMoneyOperateModel
import com.fensaren.data.change_schedule.paging.MoneyOperateListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Cash pay-ins or pay-outs of a shift. Same shape as ProductListViewModel: setShiftId/setLoading open the list, initList builds the
 * pager, refresh reloads with the current filters.
 */
class MoneyOperateListViewModel(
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

    private val payIn = mutableStateOf(true)
    private val startTime = mutableStateOf(0L)
    private val endTime = mutableStateOf(0L)

    val isPayIn
        get() = payIn.value

    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val getLoadState
        get() = loadState.value

    var pagingFlow: Flow<PagingData<ShiftMoneyOperateModel>>? = null
        private set

    var pagingItems: LazyPagingItems<ShiftMoneyOperateModel>? = null

    private suspend fun updateRequest() {
        request.shopId = ShopUtil.getShopId(shopRepository)
        request.shiftId = getShiftId
        request.status = if (isPayIn) "pay_in" else "pay_out"
        request.startTime = startTime.value
        request.endTime = endTime.value
    }

    fun initList() {
        viewModelScope.launch {
            updateRequest()
            pagingFlow = Pager(PagingConfig(pageSize = 20)) {
                MoneyOperateListPagingSource(changeScheduleApi).apply { setRequest(request) }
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

    fun setPayIn(b: Boolean) {
        payIn.value = b
    }

    fun setStartTime(time: Long) {
        startTime.value = time
    }

    fun setEndTime(time: Long) {
        endTime.value = time
    }
}
