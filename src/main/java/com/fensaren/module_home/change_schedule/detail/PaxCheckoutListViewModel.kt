package com.fensaren.module_home.change_schedule.detail

import androidx.lifecycle.ViewModel
import api.ChangeScheduleApi
import app.common.util.ShopUtil
import com.fensaren.data.change_schedule.model.PaxCheckoutInfoModel
import com.fensaren.data.change_schedule.paging.PaxCheckoutListPagingSource
import com.fensaren.data.shop.repository.ShopRepository

/**
 * Card payments of a shift with their tips (credit tip audit).
 */
class PaxCheckoutListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository,
) : ShiftStatisticsListViewModel<PaxCheckoutInfoModel>() {

    override suspend fun updateRequest() {
        request.shopId = ShopUtil.getShopId(shopRepository)
        request.shiftId = getShiftId
    }

    override fun pagingSource() = PaxCheckoutListPagingSource(changeScheduleApi)
}
