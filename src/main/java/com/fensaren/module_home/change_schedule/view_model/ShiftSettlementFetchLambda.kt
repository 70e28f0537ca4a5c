/*
 * Fetches the shift settlement detail for the current shop. The shop id is read from the shop
 * repository on every call, and the repository's Result is returned unchanged.
 */
package com.fensaren.module_home.change_schedule.view_model

import app.common.util.ShopUtil
import com.fensaren.data.change_schedule.model.ShiftSettlementModel

class ShiftSettlementFetchLambda(private val model: ShiftViewModel) {

    suspend operator fun invoke(): Result<ShiftSettlementModel?> =
        model.changeScheduleRepository.getShiftSettlementDetail(
            shopId = ShopUtil.getShopId2(model.shopRepository)
        )
}
