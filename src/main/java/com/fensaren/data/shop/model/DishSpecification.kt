package com.fensaren.data.shop.model

import com.fensaren.export_db.entity.DishModelEntity

/** A dish whose only specification is its default one, so it can be picked without asking. */
fun haveDefaultSpecification(dish: DishModelEntity): Boolean = dish.sku_list?.size == 1

/** The index of the dish's default specification in sku_list. */
fun getDefaultSpecificationIndex(dish: DishModelEntity): Int = 0
