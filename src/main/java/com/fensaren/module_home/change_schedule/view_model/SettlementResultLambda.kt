/*
 * Fetches the current shop's shift settlement detail with includeDetail set to true and returns
 * the repository's Result directly, so any failure reaches the caller without being handled here.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.repository.querySettlementDetail
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import kotlinx.coroutines.CoroutineScope
import app.common.util.ShopUtil

internal class SettlementResultLambda(private val viewModel: ShiftViewModel) : suspend (CoroutineScope) -> Result<ShiftSettlementModel> {
    override suspend operator fun invoke(scope: CoroutineScope): Result<ShiftSettlementModel> {
        val repo = viewModel.changeScheduleRepository
        val shopId = ShopUtil.getShopId2(viewModel.shopRepository)
        return repo.querySettlementDetail(shopId, includeDetail = true)
    }
}
