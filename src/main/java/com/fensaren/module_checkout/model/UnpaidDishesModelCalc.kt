package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import com.fensaren.data.checkout.model.SpecialDiscountModel

import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountDishModel
import java.math.BigDecimal

/*
 * Prices of the unpaid dish lines of a bill, as the checkout's fee calculation uses them.
 */

/**
 * Unit sale price of the dish line (minor units). With [isUseCardPrice] and a card price in the
 * dish's dual prices, that price is used.
 */
fun UnpaidDishesModel.getSalePrice(isDualPriceEnable: Boolean = false): Long {
    val isUseCardPrice = isDualPriceEnable
    val fare = dishesItem.fare ?: return 0L
    if (isUseCardPrice) {
        fare.dual_price_list?.firstOrNull { it.type == "card_price" }?.let { return it.sale_price }
    }
    return fare.sale_price
}

/**
 * Unit price before tax: for a tax-inclusive dish the tax of [taxRate] percent is taken out;
 * other dishes are priced before tax already.
 */
fun UnpaidDishesModel.getSalePriceBeforeTax(isUseCardPrice: Boolean = false, taxRate: Double = 0.0): Long {
    val price = getSalePrice(isUseCardPrice)
    if (dishesItem.is_inclusive_tax != true || taxRate <= 0.0) return price
    return BigDecimal.valueOf(price)
        .divide(BigDecimal.ONE.add(BigDecimal.valueOf(taxRate).divide(BigDecimal(100))), 0, java.math.RoundingMode.HALF_UP)
        .toLong()
}

/** The special discount state of this line at card ([isUseCardPrice]) or cash price. */
fun UnpaidDishesModel.getSpecialDiscount(isUseCardPrice: Boolean = false): MutableState<SpecialDiscountModel?> =
    if (isUseCardPrice) specialDiscountCard else special_discount

/** The amount the special discount takes off this line (cash or card price), 0 when none. */
fun UnpaidDishesModel.getSpecialDiscountAmount(isUseCardPrice: Boolean = false, isInclusiveTax: Boolean = false): Long {
    val discount = getSpecialDiscount(isUseCardPrice).value ?: return 0L
    return if (isInclusiveTax && discount.totalAmount != 0L) discount.totalAmount else discount.amount
}

/**
 * Sum of the special discounts of the lines at card ([isDualPriceEnable]) or cash price; with
 * tax-inclusive dishes ([isInclusiveTax]) the amounts include the tax.
 */
fun List<UnpaidDishesModel>.calcTotalSpecialDiscount(
    isInclusiveTax: Boolean,
    isDualPriceEnable: Boolean,
    isPaid: Boolean = false,
): Long = sumOf { it.getSpecialDiscountAmount(isDualPriceEnable, isInclusiveTax) }

/** The lines as the fee calculation takes them: unit price, share quantity, tax flags, discounts. */
fun List<UnpaidDishesModel>.transformNewFeeCalcOrderDiscountDishModelList(isCardPrice: Boolean): List<FeeV2CalcOrderDiscountDishModel> =
    map {
        FeeV2CalcOrderDiscountDishModel(
            id = it.dishesItem.id,
            price = it.getSalePrice(isCardPrice),
            quantity = it.getQuantityBigDecimal(),
            isTaxFree = it.dishesItem.is_tax_free == true,
            isInclusiveTax = it.dishesItem.is_inclusive_tax == true,
            specialDiscount = it.getSpecialDiscountAmount(isCardPrice),
            couponAmount = if (isCardPrice) it.dishCouponAmountCard else it.dishCouponAmount,
        )
    }

/** One entry per dish line of a sub-order (lines split for special discounts are joined). */
fun List<UnpaidDishesModel>.groupBy(): List<UnpaidDishesModel> =
    distinctBy { it.subOrderId to it.dishesItem.id }

/** The lines grouped by the seat they were ordered for (no seat first). */
fun List<UnpaidDishesModel>.groupBySeat(): Map<String, List<UnpaidDishesModel>> =
    groupBy { it.dishesItem.seat_number?.toString() ?: "" }.toSortedMap(compareBy<String>({ it.toIntOrNull() }, { it }))

/** The lines grouped by the sub-order (round of ordering) they came in. */
fun List<UnpaidDishesModel>.groupBySubOrderId(): Map<String, List<UnpaidDishesModel>> =
    groupBy { it.subOrderId }
