package com.fensaren.export_db.entity

/**
 * An add-on group of a dish: type "needing" (priced per value, with quantities) or an option
 * group. choose_limit bounds how many values may be picked.
 */
data class ExtraModel(
    var id: String = "",
    var name: String = "",
    var type: String? = null,
    var stock_status: String? = null,
    var choose_limit: ChooseLimit = ChooseLimit(),
    var enable_multi_price: Boolean? = null,
    var enable_single_item_multi_selection: Boolean? = null,
    var is_auto_collapsible: Boolean? = null,
    var values: List<ExtraNeedingValue>? = null,
)

data class ChooseLimit(
    var min_choose: Int = 0,
    var max_choose: Int = 1,
)

/**
 * One value of an add-on group. sale_price_list holds one price per SKU index when the group has
 * multiple prices.
 */
data class ExtraNeedingValue(
    var id: String = "",
    var name: String = "",
    var stock_status: String? = null,
    var sale_price: Long = 0,
    var sale_price_list: List<Long>? = null,
    var dual_price_list: List<DualPriceModel>? = null,
)

fun ExtraNeedingValue.hasDualPrice(): Boolean {
    return !dual_price_list.isNullOrEmpty()
}

/**
 * The card or cash prices of the value, one per SKU index; a single price when it has no
 * multiple prices. Null when the value has no such dual price.
 */
fun ExtraNeedingValue.getSalePriceList(isCardPrice: Boolean): List<Long>? {
    val price = dual_price_list.priceOf(isCardPrice) ?: return null
    return price.sale_price_list ?: listOf(price.sale_price)
}
