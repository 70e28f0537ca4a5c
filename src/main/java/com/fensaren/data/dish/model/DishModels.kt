package com.fensaren.data.dish.model

import com.fensaren.export_db.entity.ExtraModel

/**
 * How the ordering screen shows the menu: which parts of a dish button show ("picture",
 * "color_label"), prices, which dishes by stock, their order and the button size.
 */
data class DishSettingModel(
    var display_option: MutableList<String>? = null,
    var is_show_price: Boolean? = null,
    var sale_status: String? = null,
    var sort: String? = null,
    var button_size: String? = null,
)

/** Big dish buttons; the default when no size is set. */
fun DishSettingModel.isBigStyle(): Boolean = button_size != "small"

/** The shop's add-on groups of one type (needing or option). */
data class AllExtraOptionModel(
    var items: List<ExtraModel>? = null,
)

/**
 * A stock change of dishes: stock_status is the SKUs' new status ("in_stock" or
 * "out_of_stock_today"), status the dish's resulting status.
 */
data class DishUpdateStockModel(
    var stock_status: String = "",
    var status: String = "",
    var shop_id: String? = null,
    var spu_list: List<DishUpdateStockSpuInfoModel> = emptyList(),
)

data class DishUpdateStockSpuInfoModel(
    var spu_id: String = "",
    var sku_ids: List<String> = emptyList(),
)

/** The shop's menu by category, as the dish list endpoints send it. */
data class AllDishesModel(
    var items: List<CategorizedDishesModel>? = null,
)

data class CategorizedDishesModel(
    var category_id: String = "",
    var name: String = "",
    var dishes_list: List<DishesModel>? = null,
)

data class DishesModel(
    var id: String = "",
    var name: String = "",
    var category_list: List<String>? = null,
)
