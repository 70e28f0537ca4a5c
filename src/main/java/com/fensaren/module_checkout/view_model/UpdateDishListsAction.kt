/*
 * Replaces the contents of the view model's unpaid-dish and dish lists with the given lists,
 * clearing before adding so nothing stale remains, and returns the view model's own dish list
 * instance rather than a copy.
 */
package com.fensaren.module_checkout.view_model

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.module_checkout.model.UnpaidDishesModel

internal class UpdateDishListsAction(private val viewModel: BillViewModel, private val unpaidDishes: List<UnpaidDishesModel>, private val dishes: List<DishesItem>) {
    public final suspend fun invoke(): SnapshotStateList<DishesItem> {
        val unpaidDishList = viewModel.unpaidDishList()
        unpaidDishList.clear()
        unpaidDishList.addAll(unpaidDishes)
        val dishesList = viewModel.dishesList()
        dishesList.clear()
        dishesList.addAll(dishes)
        return dishesList
    }
}
