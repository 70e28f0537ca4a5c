/*
 * Queries the shift report for the current shop, whose id comes from ShopUtil.getShopId2 on the
 * view model's shop repository, and returns the repository's Result<Boolean> directly.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.repository.queryShiftReport
import kotlinx.coroutines.CoroutineScope
import app.common.util.ShopUtil

internal class ReportResultLambda(private val viewModel: ShiftViewModel) : suspend (CoroutineScope) -> Result<Boolean> {
    override suspend operator fun invoke(scope: CoroutineScope): Result<Boolean> {
        val repo = viewModel.changeScheduleRepository
        val shopId = ShopUtil.getShopId2(viewModel.shopRepository)
        return repo.queryShiftReport(shopId)
    }
}
