/*
 * Holds Compose state for a shift settlement list: a loading flag, total sales, total count and
 * load state, plus a replaceable statistics request. When composables read these state values, any
 * change to them triggers recomposition.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.fensaren.data.change_schedule.model.DishesStatisticsRequestModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.LoadState

import api.ChangeScheduleApi

class ShiftSettlementListViewModel(
    private val changeScheduleApi: ChangeScheduleApi,
    private val shopRepository: ShopRepository
) : ViewModel() {

    val isLoading = mutableStateOf(false)
    val totalSales = mutableStateOf(0L)
    val totalCount = mutableStateOf(0L)
    
    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    
    /**
     * Declared as var so the whole request object can be replaced, not only changed in place.
     */
    var statisticsRequest = DishesStatisticsRequestModel()
}
