package com.fensaren.export_db.entity

/**
 * The menu download's reply: the categories, each with its dishes.
 */
data class NewDishModel(
    var items: List<NewDishCategoryEntity>? = null,
)
