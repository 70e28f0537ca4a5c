package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A dish of a shop's menu, as the menu download sends it, cached per shop. The lists are stored
 * as JSON text (DbConverters).
 */
@Entity(tableName = "new_dish")
data class DishModelEntity(
    @PrimaryKey
    var id: String = "",
    var shop_id: String = "",
    var name: String = "",
    var img: String? = null,
    var dishes_code: String = "",
    var color_piece: String? = null,
    var sale_price_display: String? = null,
    var status: String? = null,
    var stock_status: String? = null,
    var category_type: String? = null,
    var spec_type: String? = null,
    var sales_quantity: Int? = null,
    var is_weight_dishes: Boolean? = null,
    var weight_unit: String? = null,
    var product_card_number: String? = null,
    var category_id: List<String> = emptyList(),
    var category_list: List<DishCategoryModel> = emptyList(),
    var sku_list: List<SkuModel>? = null,
    var extra_option_list: List<ExtraModel>? = null,
    var extra_needing_list: List<ExtraModel>? = null,
    var is_open_price: Boolean? = null,
    var modifier_add_ons_list: List<ExtraModel>? = null,
)

/**
 * A category a dish belongs to.
 */
data class DishCategoryModel(
    var id: String = "",
    var name: String? = null,
)

/**
 * Every add-on group of the dish, options and needings alike. Dishes stored before
 * modifier_add_ons_list existed have it null and keep their groups in the two older lists.
 */
fun DishModelEntity.modifierAddOnsList(): List<ExtraModel> {
    return modifier_add_ons_list ?: (extra_option_list.orEmpty() + extra_needing_list.orEmpty())
}

/**
 * The option groups (type other than "needing").
 */
fun DishModelEntity.modifierAddOnsOptionList(): List<ExtraModel> {
    return modifier_add_ons_list?.filter { it.type != "needing" } ?: extra_option_list.orEmpty()
}

/**
 * The needing groups (type "needing"), priced per value.
 */
fun DishModelEntity.modifierAddOnsNeedingList(): List<ExtraModel> {
    return modifier_add_ons_list?.filter { it.type == "needing" } ?: extra_needing_list.orEmpty()
}
