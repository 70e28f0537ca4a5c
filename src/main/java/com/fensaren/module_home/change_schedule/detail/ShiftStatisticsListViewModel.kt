package com.fensaren.module_home.change_schedule.detail

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.LazyPagingItems
import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.change_schedule.paging.ShiftStatisticsPagingSource
import com.fensaren.module_common.model.LoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * A shift statistics list (shift detail), the same shape as ProductListViewModel: setShiftId/setLoading
 * open the list, initList builds the pager over [pagingSource], refresh reloads with the current
 * filters ([updateRequest]).
 */
abstract class ShiftStatisticsListViewModel<T : Any> : ViewModel() {

    protected val request = DishesStatisticsRequestModel()

    private val loading = mutableStateOf(false)

    val isLoading: Boolean
        get() = loading.value

    private val shiftId = mutableStateOf("")

    val getShiftId
        get() = shiftId.value

    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val getLoadState
        get() = loadState.value

    var pagingFlow: Flow<PagingData<T>>? = null
        private set

    var pagingItems: LazyPagingItems<T>? = null

    /** Puts the shop, the shift and the list's own filters into the request. */
    protected abstract suspend fun updateRequest()

    /** A new source of the list; the pager asks for one each generation and hands it the request. */
    protected abstract fun pagingSource(): ShiftStatisticsPagingSource<T>

    fun initList() {
        viewModelScope.launch {
            updateRequest()
            pagingFlow = Pager(PagingConfig(pageSize = 20)) {
                pagingSource().apply { setRequest(request) }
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
}
