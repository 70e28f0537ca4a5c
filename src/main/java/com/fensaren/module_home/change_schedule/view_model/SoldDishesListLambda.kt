/*
 * Queries the sold dishes for the current shop through a repository extension function, passing
 * the shop id read from the shop repository, and returns that Result unchanged.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.repository.querySoldDishes
import app.common.util.ShopUtil
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.model.BaseListModel

class SoldDishesListLambda(private val model: ShiftViewModel) {

    suspend operator fun invoke(): Result<BaseListModel<ProductSkuModel>> =
        model.changeScheduleRepository.querySoldDishes(
            ShopUtil.getShopId2(model.shopRepository)
        )
}
