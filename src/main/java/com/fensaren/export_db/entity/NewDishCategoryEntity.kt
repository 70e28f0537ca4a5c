package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A menu category of a shop with its dishes, as the menu download sends it. dishes_list is
 * stored as JSON text (DbConverters).
 */
@Entity(tableName = "new_dish_category")
data class NewDishCategoryEntity(
    @PrimaryKey
    var category_id: String = "",
    var shop_id: String = "",
    var name: String = "",
    var dishes_list: List<DishModelEntity>? = null,
)
