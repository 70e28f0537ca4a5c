/*
 * Deferred add-to-cart: invoking it puts the captured dish into the shop cart, and does nothing
 * when the dish is null.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.DishModelEntity

class DishAddAction(
    private val entity: DishModelEntity?,
    private val model: OrderBaseViewModel
) : () -> Unit {
    override fun invoke() {
        entity?.let { model.addToShopCart(it) }
    }
}
