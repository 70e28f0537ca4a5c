package com.fensaren.data.dish.repository

import app.database.dao.DishCategoryCache
import com.fensaren.export_db.entity.NewDishCategoryEntity

/** The shop's cached categories, null when none are cached (DishCategoryCache.getDishCategoriesByShop). */
internal fun DishCategoryCache.getCachedCategories(shopId: String): List<NewDishCategoryEntity>? =
    getDishCategoriesByShop(shopId)
