package com.fensaren.module_home.change_schedule.detail

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ChangeScheduleApi
import app.common.util.ShopUtil
import com.fensaren.data.change_schedule.model.ShiftCategoryStatistics
import com.fensaren.data.change_schedule.paging.CategoryListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import kotlinx.coroutines.launch

/**
 * Dish categories sold or refunded in a shift (shift detail); setPaid picks which.
 */
class CategoryListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository,
) : ShiftStatisticsListViewModel<ShiftCategoryStatistics>() {

    private val paid = mutableStateOf(true)

    val isPaid
        get() = paid.value

    override suspend fun updateRequest() {
        request.shopId = ShopUtil.getShopId(shopRepository)
        request.shiftId = getShiftId
        request.status = if (isPaid) "paid" else "refunded"
    }

    override fun pagingSource() = CategoryListPagingSource(changeScheduleApi)

    fun setPaid(b: Boolean) {
        paid.value = b
    }
}
