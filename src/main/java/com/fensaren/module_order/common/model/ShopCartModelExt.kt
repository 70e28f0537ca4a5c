/*
 * Extension functions on ShopCartModel that turn a cart line's selections into order request
 * parameters, display text and Long prices. Selections are kept as maps from an extra model id to
 * (value index, quantity) pairs, plus selectSkuAttributes, a list of indexes into
 * dishModel.sku_list. Each function resolves those indexes against the dish's modifier lists
 * merged with the line's own other extra lists. The price functions add SKU or open price times
 * the sale count, then the needing surcharge from the private getExtraNeedingPrice.
 * createOrderRequestParams bundles both selection lists, the SKU id and the line's state, and
 * getTempShopCartModel copies a line into fresh selection containers.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf

import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.getSalePriceList
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList

import extensions.isTrue

import app.common.util.LocaleResolver
import app.common.util.MoneyFormatter

/**
 * Keeps only extras whose id is a key of selectExtraOptionMap, in merged-list order (dish add-ons
 * first, then otherExtraOptionList). Stored pairs are matched by value index, so ids come out in
 * value order: pairs [(2,1),(0,3)] on a three-value model give ids [v0, v2] with quantities 3 and
 * 1.
 */
fun ShopCartModel.selectExtraOptions(): List<ExtraParamsModel> {
    val result = mutableListOf<ExtraParamsModel>()
    val optionList = mutableListOf<ExtraModel>().also {
        it.addAll(dishModel.modifierAddOnsList())
        it.addAll(otherExtraOptionList)
    }
    val extraOptionModelList = mutableListOf<ExtraModel>()
    optionList.forEach {
        if (selectExtraOptionMap.containsKey(it.id)) {
            extraOptionModelList.add(it)
        }
    }
    extraOptionModelList.forEach { extraModel ->
        val optionIdList = mutableListOf<String>()
        val paramsQuantityModelList = mutableListOf<ExtraParamsQuantityModel>()
        extraModel.values?.forEachIndexed { optionIndex, optionValuesModel ->
            (selectExtraOptionMap[extraModel.id] ?: listOf()).forEach {
                if (it.first == optionIndex) {
                    optionIdList.add(optionValuesModel.id)
                    paramsQuantityModelList.add(
                        ExtraParamsQuantityModel(optionValuesModel.id, it.second)
                    )
                }
            }
        }
        // An extra whose pairs match no existing value index is left out of the result.
        if (optionIdList.isNotEmpty()) {
            result.add(ExtraParamsModel(extraModel.id, optionIdList, paramsQuantityModelList))
        }
    }
    return result
}

/**
 * Same resolution as selectExtraOptions over modifierAddOnsNeedingList plus otherExtraNeedingList;
 * pairs with quantity zero are still included here.
 */
fun ShopCartModel.selectedExtraNeeding(): List<ExtraParamsModel> {
    val result = mutableListOf<ExtraParamsModel>()
    val allNeedingList = mutableListOf<ExtraModel>().also {
        it.addAll(dishModel.modifierAddOnsNeedingList())
        it.addAll(otherExtraNeedingList)
    }
    val extraNeedingModelList = mutableListOf<ExtraModel>()
    allNeedingList.forEach {
        if (selectExtraNeedingMap.containsKey(it.id)) {
            extraNeedingModelList.add(it)
        }
    }
    extraNeedingModelList.forEach { extraModel ->
        val needingIdList = mutableListOf<String>()
        val paramsQuantityModelList = mutableListOf<ExtraParamsQuantityModel>()
        extraModel.values?.forEachIndexed { valuesIndex, valuesModel ->
            (selectExtraNeedingMap[extraModel.id] ?: listOf()).forEach {
                if (it.first == valuesIndex) {
                    needingIdList.add(valuesModel.id)
                    paramsQuantityModelList.add(
                        ExtraParamsQuantityModel(valuesModel.id, it.second)
                    )
                }
            }
        }
        if (needingIdList.isNotEmpty()) {
            result.add(ExtraParamsModel(extraModel.id, needingIdList, paramsQuantityModelList))
        }
    }
    return result
}

/**
 * Returns sale_price unless multi-price is enabled on the needing or the value has a dual price
 * and the chosen list is non-empty. An index past the list's end uses its last entry: list [100,
 * 150] with index 3 gives 150.
 */
fun ExtraNeedingValue.getSalePrice(
    selectSkuIndex: Int,
    needing: ExtraModel,
    isCardPrice: Boolean = true
): Long {
    var salePrice = sale_price
    if (needing.enable_multi_price.isTrue() || hasDualPrice()) {
        // A dual price takes precedence over sale_price_list, picking the card or non-card list by
        // isCardPrice.
        val salePriceList = when {
            hasDualPrice() -> getSalePriceList(isCardPrice)
            else -> sale_price_list
        }
        if (!salePriceList.isNullOrEmpty()) {
            salePrice = when {
                salePriceList.size > selectSkuIndex -> {
                    salePriceList[selectSkuIndex]
                }
                else -> salePriceList.last()
            }
        }
    }
    return salePrice
}

/**
 * Filters like selectedExtraNeeding but returns the whole ExtraModel, and only when at least one
 * pair has quantity above zero.
 */
fun ShopCartModel.selectedExtraNeedingModel(): List<ExtraModel> {
    val result = mutableListOf<ExtraModel>()
    val allNeedingList = mutableListOf<ExtraModel>().also {
        it.addAll(dishModel.modifierAddOnsNeedingList())
        it.addAll(otherExtraNeedingList)
    }
    val extraNeedingModelList = mutableListOf<ExtraModel>()
    allNeedingList.forEach {
        if (selectExtraNeedingMap.containsKey(it.id)) {
            extraNeedingModelList.add(it)
        }
    }
    extraNeedingModelList.forEach { extraModel ->
        val needingIdList = mutableListOf<String>()
        extraModel.values?.forEachIndexed { valuesIndex, valuesModel ->
            (selectExtraNeedingMap[extraModel.id] ?: listOf()).forEach {
                if (it.first == valuesIndex && it.second > 0) {
                    needingIdList.add(valuesModel.id)
                }
            }
        }
        if (needingIdList.isNotEmpty()) {
            result.add(extraModel)
        }
    }
    return result
}

/**
 * False for an empty list.
 */
fun List<ShopCartModel>.hasDualPrice(): Boolean {
    return this.any {
        it.hasDualPrice()
    }
}

fun ShopCartModel.hasDualPrice(): Boolean {
    var isNeedingDualPrice = false
    // The SKU is checked only when neither the line nor the dish is open-priced; it uses the first
    // selected index, or 0 when none is selected.
    if (openPrice.value.isEmpty() && !dishModel.is_open_price.isTrue()) {
        isNeedingDualPrice = dishModel.sku_list?.getOrNull(selectSkuAttributes.firstOrNull() ?: 0)
            ?.hasDualPrice() == true
    }
    // Falls back to any selected needing (quantity above zero) that has a value with a dual price.
    if (!isNeedingDualPrice) {
        isNeedingDualPrice = selectedExtraNeedingModel().any {
            it.values?.any { valuesModel -> valuesModel.hasDualPrice() }.isTrue()
        }
    }
    return isNeedingDualPrice
}

/**
 * Null when sku_list is null or the index is out of range.
 */
val ShopCartModel.skuModel
    get() = dishModel.sku_list?.getOrNull(selectSkuAttributes.firstOrNull() ?: 0)

/**
 * 选中SKU index
 */
fun ShopCartModel.getSelectSkuIndex(): Int {
    return selectSkuAttributes.firstOrNull() ?: 0
}

/**
 * 最后一个选中SKU的id，找不到对应SKU时为空字符串
 */
fun ShopCartModel.getSkuId(): String {
    var skuId = ""
    // Each index overwrites the previous result, so an out-of-range last index yields "" even if
    // an earlier index resolved.
    selectSkuAttributes.forEach {
        skuId = dishModel.sku_list?.getOrNull(it)?.id ?: ""
    }
    return skuId
}

/**
 * The openPrice parameter shadows the line's openPrice property. A non-empty string that is not a
 * number gives isOpenPrice true with openPrice null. The line's hashCode string is passed
 * positionally after saleNum.
 */
fun ShopCartModel.createOrderRequestParams(
    openPrice: String = "",
    weight: Double? = null,
    seatNumber: String? = null
): OrderCreateDishModel {
    return OrderCreateDishModel(
        selectedExtraNeeding(),
        selectExtraOptions(),
        dishModel.id,
        getSkuId(),
        saleNum.value,
        hashCode().toString(),
        isOpenPrice = openPrice.isNotEmpty(),
        openPrice = openPrice.toLongOrNull(),
        remark = remark.value,
        weight = weight,
        seatNumber = seatNumber,
        isTakeAway = isTakeAway.value,
        giftCard = giftCardInfoModel.value
    )
}

/**
 * 按当前份数计算加料价格
 */
fun ShopCartModel.getExtraNeedingPrice(): Long {
    // Uses the card price through the private overload's default.
    return getExtraNeedingPrice(saleNum.value)
}

/**
 * For every entry of selectExtraNeedingMap, adds value price × pair quantity × sale count: price
 * 200, quantity 2, sale count 3 adds 1200. Models come from modifierAddOnsList plus
 * otherExtraNeedingList, and an id matching no model or more than one contributes nothing because
 * of singleOrNull.
 */
private fun ShopCartModel.getExtraNeedingPrice(
    currentSaleNum: Int,
    isCardPrice: Boolean = true
): Long {
    val allNeedingList = mutableListOf<ExtraModel>().also {
        it.addAll(dishModel.modifierAddOnsList())
        it.addAll(otherExtraNeedingList)
    }
    var extraPrice: Long = 0
    selectExtraNeedingMap.forEach { entry ->
        allNeedingList.filter { it.id == entry.key }.singleOrNull()?.let { extraModel ->
            entry.value?.forEach { pair ->
                extraModel.values?.getOrNull(pair.first)?.let {
                    // The SKU index is the first selected one, so every value is priced for that
                    // SKU.
                    extraPrice += it.getSalePrice(
                        getSelectSkuIndex(),
                        extraModel,
                        isCardPrice
                    ) * pair.second * currentSaleNum
                }
            }
        }
    }
    return extraPrice
}

/**
 * 按当前份数获取单项价格
 */
fun ShopCartModel.getItemPrice(
    isCardPrice: Boolean = true
): Long {
    return getItemPrice(saleNum.value, isCardPrice)
}

/**
 * 获取单项价格
 */
fun ShopCartModel.getItemPrice(
    currentSaleNum: Int,
    isCardPrice: Boolean = true
): Long {
    var itemFreePrice: Long = 0

    // Weighed dishes multiply the unit price by the cart weight before applying the sale count.
    if (dishModel.is_weight_dishes.isTrue()) {
        // A blank weight counts as 1.0.
        val cartWeight = MoneyFormatter.parseNumber(weight.value.ifBlank { "1.0" }, MoneyFormatter.weightPlaces).toDouble()
        if (openPrice.value.isEmpty()) {
            selectSkuAttributes.forEach { index ->
                val skuPrice = dishModel.sku_list?.getOrNull(index)?.getSalePrice(isCardPrice)
                    ?: return@forEach
                // 无小数位时舍去到整百
                val price = if (MoneyFormatter.decimalPlaces > 0) {
                    (cartWeight * skuPrice).toLong()
                } else {
                    (skuPrice * cartWeight).toLong() / 100 * 100
                }
                // Example: SKU price 1250 at weight 0.5 gives 625; with zero decimal places it
                // becomes 625 / 100 * 100 = 600, then times the sale count.
                itemFreePrice += price * currentSaleNum
            }
        } else {
            // An open price that does not parse as a number counts as 0.
            val skuPrice = openPrice.value.toLongOrNull() ?: 0
            val price = if (MoneyFormatter.decimalPlaces > 0) {
                (cartWeight * skuPrice).toLong()
            } else {
                (skuPrice * cartWeight).toLong() / 100 * 100
            }
            itemFreePrice += price * currentSaleNum
        }
    } else {
        if (openPrice.value.isEmpty()) {
            // Every selected SKU adds its price, and a missing SKU is skipped.
            selectSkuAttributes.forEach {
                val skuPrice = dishModel.sku_list?.getOrNull(it)?.getSalePrice(isCardPrice)
                    ?: return@forEach
                itemFreePrice += skuPrice * currentSaleNum
            }
        } else {
            val skuPrice = openPrice.value.toLongOrNull() ?: 0
            itemFreePrice += skuPrice * currentSaleNum
        }
    }
    // The surcharge already includes the sale count, so it is added without further multiplying.
    itemFreePrice += getExtraNeedingPrice(currentSaleNum, isCardPrice)
    return itemFreePrice
}

/**
 * 获取单项总价格
 */
fun ShopCartModel.getItemTotalPrice(
    isCardPrice: Boolean = true,
): Long {
    // Unlike getItemPrice, weight is ignored and a missing SKU adds 0.
    var itemFreePrice: Long = 0
    if (openPrice.value.isEmpty()) {
        selectSkuAttributes.forEach {
            val skuPrice = dishModel.sku_list?.getOrNull(it)?.getSalePrice(isCardPrice) ?: 0
            itemFreePrice += skuPrice * saleNum.value
        }
    } else {
        val skuPrice = openPrice.value.toLongOrNull() ?: 0
        itemFreePrice += skuPrice * saleNum.value
    }
    itemFreePrice += getExtraNeedingPrice(saleNum.value, isCardPrice)
    return itemFreePrice
}

/**
 * 获取单价格
 */
fun ShopCartModel.getOneItemPrice(): Long {
    // Price of a single unit with no extras and no sale count, using getSalePrice's default
    // argument.
    var itemFreePrice: Long = 0
    if (openPrice.value.isEmpty()) {
        selectSkuAttributes.forEach {
            itemFreePrice += dishModel.sku_list?.getOrNull(it)?.getSalePrice()
                ?: return@forEach
        }
    } else {
        val skuPrice = openPrice.value.toLongOrNull() ?: 0
        itemFreePrice += skuPrice
    }
    return itemFreePrice
}

/**
 * Builds display text in this order: SKU spec names other than those LocaleResolver treats as
 * default labels, option value names, then needing names. Option models here come from
 * modifierAddOnsOptionList rather than the list selectExtraOptions uses.
 */
fun ShopCartModel.getSelectExtraOptionsShowText(): String {
    val selectParamsList = mutableListOf<String>()
    val dishModel = dishModel
    selectSkuAttributes.forEach {
        val skuModel = dishModel.sku_list?.getOrNull(it)
        if (skuModel != null && !LocaleResolver.isDefaultLabel(skuModel.spec.name)) {
            selectParamsList.add(skuModel.spec.name)
        }
    }

    val optionList = mutableListOf<ExtraModel>().also {
        it.addAll(dishModel.modifierAddOnsOptionList())
        it.addAll(otherExtraOptionList)
    }

    optionList.forEach { extraModel ->
        if (selectExtraOptionMap.containsKey(extraModel.id)) {
            selectExtraOptionMap[extraModel.id]?.forEach {
                extraModel.values?.getOrNull(it.first)?.also { extraValuesModel ->
                    selectParamsList.add(extraValuesModel.name)
                }
            }
        }
    }

    val needingList = mutableListOf<ExtraModel>().also {
        it.addAll(dishModel.modifierAddOnsNeedingList())
        it.addAll(otherExtraNeedingList)
    }

    needingList.forEach { extraModel ->
        if (selectExtraNeedingMap.containsKey(extraModel.id)) {
            selectExtraNeedingMap[extraModel.id]?.forEach {
                // Each needing shows its formatted price × quantity in parentheses, plus " ×n"
                // only when the quantity is above 1; the price uses the first selected SKU and
                // card pricing.
                extraModel.values?.getOrNull(it.first)?.also { extraValuesModel ->
                    selectParamsList.add(
                        extraValuesModel.name +
                                " (${
                                    MoneyFormatter.formatMoney(
                                        extraValuesModel.getSalePrice(
                                            getSelectSkuIndex(),
                                            extraModel,
                                            true
                                        ) * it.second
                                    )
                                })" +
                                if (it.second > 1) " ×" + it.second else "",
                    )
                }
            }
        }
    }
    // Entries are joined with "   /   ", and nothing selected gives "".
    return if (selectParamsList.isNotEmpty()) {
        selectParamsList.joinToString("   /   ")
    } else {
        ""
    }
}

/**
 * Copies state values into new mutableStateOf holders and starts with empty maps and lists,
 * filling them below. Edits to the copy's selections therefore leave the source line unchanged,
 * while dishModel and the ExtraModel elements stay shared.
 */
fun ShopCartModel.getTempShopCartModel(): ShopCartModel {
    val tempModel = ShopCartModel(
        mutableStateOf(saleNum.value),
        dishModel,
        mutableMapOf(),
        mutableMapOf(),
        mutableStateListOf(),
        mutableStateListOf(),
        mutableStateListOf(),
        mutableStateOf(openPrice.value),
        mutableStateOf(weight.value),
        mutableStateOf(remark.value),
        mutableStateOf(isTakeAway.value),
        giftCardInfoModel = mutableStateOf(giftCardInfoModel.value)
    )
    selectSkuAttributes.forEach { tempModel.selectSkuAttributes.add(it) }
    // A null selection list in the source becomes an empty list in the copy.
    selectExtraNeedingMap.forEach {
        val pairList = mutableStateListOf<Pair<Int, Int>>()
        it.value?.forEach { p -> pairList.add(p) }
        tempModel.selectExtraNeedingMap[it.key] = pairList
    }
    selectExtraOptionMap.forEach {
        val pairList = mutableStateListOf<Pair<Int, Int>>()
        it.value?.forEach { p -> pairList.add(p) }
        tempModel.selectExtraOptionMap[it.key] = pairList
    }
    otherExtraNeedingList.forEach { tempModel.otherExtraNeedingList.add(it) }
    otherExtraOptionList.forEach { tempModel.otherExtraOptionList.add(it) }
    return tempModel
}
