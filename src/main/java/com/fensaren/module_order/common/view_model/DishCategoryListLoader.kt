/*
 * Replaces the view model's category list with freshly loaded categories and resets the order when
 * the result is empty or when the current search keyword matches no category_id. It logs an error
 * when the keyword has no match, and again whenever the list ends up empty.
 */
package com.fensaren.module_order.common.view_model

import com.fensaren.export_db.entity.NewDishCategoryEntity
import app.log.LogUtils

/**
 * Apply loaded dish categories and fallback behavior when the selected category is missing.
 */
internal class DishCategoryListLoader(
    private val categories: List<NewDishCategoryEntity>,
    private val model: OrderBaseViewModel,
) {
    fun load() {
        // An empty result clears the list and resets the order. The error for this case is logged
        // by the shared emptiness check at the end, not here.
        if (categories.isEmpty()) {
            model.categoryList.clear()
            model.resetOrder()
        } else {
            model.categoryList.clear()
            model.categoryList.addAll(categories)
            // Only a non-empty keyword is checked. The match ignores case, so a keyword of "a1"
            // matches a category_id of "A1".
            if (model.searchKeyword.value.isNotEmpty()) {
                val selectedDishCategoryIdList = model.categoryList.filter {
                    it.category_id.equals(model.searchKeyword.value, true)
                }
                if (selectedDishCategoryIdList.isEmpty()) {
                    LogUtils.logError(
                        "Exception",
                        mapOf(
                            "func" to "getDishCategoryList",
                            "message" to "selectedDishCategoryId not found",
                            "selectedDishCategoryId" to model.searchKeyword.value,
                            "dishCategoryListResponse.size" to categories.size,
                            "dishCategoryList.size" to model.categoryList.size,
                            "stackTrace" to LogUtils.buildCallStack(),
                        ),
                    )
                    // The loaded categories stay in the list; only the order is reset when nothing
                    // matches.
                    model.resetOrder()
                }
            }
        }
        // This check runs after both branches, so it fires for empty input and for any path that
        // leaves categoryList empty.
        if (model.categoryList.isEmpty()) {
            LogUtils.logError(
                "Exception",
                mapOf(
                    "func" to "getDishCategoryList",
                    "message" to "菜品分类列表为空",
                    "selectedDishCategoryId" to model.searchKeyword.value,
                    "dishCategoryListResponse.size" to categories.size,
                    "stackTrace" to LogUtils.buildCallStack(),
                ),
            )
        }
    }
}
