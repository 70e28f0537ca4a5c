package com.fensaren.data.checkout.fee.model

import com.fensaren.data.order.model.detail_v2.TaxModel
import java.math.BigDecimal

/** Currency symbol and the number of decimal places amounts are kept in (minor units). */
data class CurrencySetting(
    val currency: String = "",
    val decimalPlaces: Int = 2,
) {
    /** Symbol and sign of the shop's currency; the decimal places are the shop's. */
    constructor(currency: String, sign: String) : this(currency, app.common.util.MoneyFormatter.decimalPlaces)
}

/**
 * A tax applied at checkout: its name and rate (percent), with the amount it comes to at cash
 * price and at card price.
 */
data class CalcTaxModel(
    val name: String = "",
    val value: Double = 0.0,
    var taxAmount: Long = 0L,
    var cardTaxAmount: Long = 0L,
) {
    /** The tax's label with its rate (see getNameV2). */
    val taxName: String get() = getNameV2()
}

/** Tax name with its rate, e.g. "GST 6%"; a zero rate shows the name only. */
fun CalcTaxModel.getNameV2(): String {
    if (value == 0.0) return name
    val rate = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
    return if (name.isEmpty()) "$rate%" else "$name $rate%"
}

/** One dish line as the order-discount calculation sees it (price before tax, share quantity). */
data class FeeV2CalcOrderDiscountDishModel(
    val id: String = "",
    val price: Long = 0L,
    val quantity: BigDecimal = BigDecimal.ONE,
    val isTaxFree: Boolean = false,
    val isInclusiveTax: Boolean = false,
    val taxRate: Double = 0.0,
    val specialDiscount: Long = 0L,
    val couponAmount: BigDecimal = BigDecimal.ZERO,
)

/** How an order discount was entered and what it comes to. */
data class FeeV2CalcOrderDiscountResultModel(
    val discountType: String = "",
    val value: Double = 0.0,
    val amount: Long = 0L,
)

/** Result of calculating an order discount (or a percent-based charge) from the calculator. */
data class CalcDiscountAmountResult(
    val discountType: String = "",
    val amount: Long = 0L,
    val feeV2CalcOrderDiscountResultModel: FeeV2CalcOrderDiscountResultModel? = null,
)

fun CalcDiscountAmountResult.getDiscount(): Long = amount

@JvmName("getDiscountOf")
fun getDiscount(result: CalcDiscountAmountResult?): Long = result?.getDiscount() ?: 0L

/** A discount on one dish: the exact amount and the amount after rounding to minor units. */
data class FeeV2CalcDishDiscountResultModel(
    val amountBeforeRound: Double = 0.0,
    val amountAfterRound: Long = 0L,
)

/** An additional cost (fixed amount or percent) with its tax, for the payable calculation. */
data class FeeV2AdditionalCostModel(
    val name: String? = null,
    val takenType: String? = null,
    val value: String? = null,
    val isTaxable: Boolean = false,
    val tax: TaxModel? = null,
)

/** An additional cost as calculated for a bill. */
data class CalcAdditionalCostResult(
    val name: String? = null,
    val amount: Long = 0L,
    val tax: Long = 0L,
)

/** Everything the payable of a bill is made of, as calculated by FeeCalculator. */
data class CalPayableResult(
    val subtotal: Long = 0L,
    val dishDiscount: Long = 0L,
    val orderDiscount: Long = 0L,
    val serviceFee: Long = 0L,
    val gratuity: Long = 0L,
    val additionalCosts: List<CalcAdditionalCostResult> = emptyList(),
    val packageFee: Long = 0L,
    val deliveryFee: Long = 0L,
    val temporaryChargeFee: Long = 0L,
    val couponPrice: Long = 0L,
    val taxes: List<CalcTaxModel> = emptyList(),
    val dishTax: Long = 0L,
    val exemptAmount: Long = 0L,
    val payable: Long = 0L,
)
