package com.fensaren.export_db.entity

/**
 * One specification (SKU) of a dish. price_in_cents is the sale price; with dual pricing
 * dual_price_list holds the card and cash prices.
 */
data class SkuModel(
    var id: String = "",
    var name: String? = null,
    var price_in_cents: Long = 0,
    var spec: SkuSpec = SkuSpec(),
    var sku_type: String? = null,
    var stock_status: String? = null,
    var dual_price_list: List<DualPriceModel>? = null,
)

data class SkuSpec(
    var name: String = "",
    var card_number: String? = null,
    var isGiftCard: Boolean = false,
)

/**
 * One side of a dual price: type is "card_price" or "cash_price". sale_price_list holds one
 * price per SKU index where the add-on has multiple prices.
 */
data class DualPriceModel(
    var type: String = "",
    var sale_price: Long = 0,
    var sale_price_list: List<Long>? = null,
)

internal fun List<DualPriceModel>?.priceOf(isCardPrice: Boolean): DualPriceModel? {
    val type = if (isCardPrice) "card_price" else "cash_price"
    return this?.find { it.type == type }
}

fun SkuModel.hasDualPrice(): Boolean {
    return !dual_price_list.isNullOrEmpty()
}

/**
 * The card or cash price when the SKU has dual pricing, else price_in_cents.
 */
fun SkuModel.getSalePrice(isCardPrice: Boolean = true): Long {
    if (!hasDualPrice()) return price_in_cents
    return dual_price_list.priceOf(isCardPrice)?.sale_price ?: price_in_cents
}
