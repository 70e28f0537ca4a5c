/*
 * No-argument function object; calling it passes the held entity's category_id to onCategoryClick.
 */
package com.fensaren.module_order.common.view

import com.fensaren.export_db.entity.NewDishCategoryEntity

class CategoryClickLambda(
    private val onCategoryClick: (String) -> Unit,
    private val entity: NewDishCategoryEntity
) : () -> Unit {

    override fun invoke() {
        onCategoryClick(entity.category_id)
    }

}
