package com.fensaren.module_home.change_schedule.money

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ChangeScheduleApi
import app.common.util.ShopUtil
import com.fensaren.data.change_schedule.model.ShiftMoneyOperateModel
import com.fensaren.data.change_schedule.paging.MoneyOperateListPagingSource
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_home.change_schedule.detail.ShiftStatisticsListViewModel
import kotlinx.coroutines.launch

/**
 * Cash pay-ins or pay-outs of a shift; setPayIn picks which, setStartTime/setEndTime bound them.
 */
class MoneyOperateListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository,
) : ShiftStatisticsListViewModel<ShiftMoneyOperateModel>() {

    private val payIn = mutableStateOf(true)
    private val startTime = mutableStateOf(0L)
    private val endTime = mutableStateOf(0L)

    val isPayIn
        get() = payIn.value

    override suspend fun updateRequest() {
        request.shopId = ShopUtil.getShopId(shopRepository)
        request.shiftId = getShiftId
        request.status = if (isPayIn) "pay_in" else "pay_out"
        request.startTime = startTime.value
        request.endTime = endTime.value
    }

    override fun pagingSource() = MoneyOperateListPagingSource(changeScheduleApi)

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
