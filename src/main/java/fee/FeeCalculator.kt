/*
 * Turns a bill's dish lines and fee settings into the payable in minor units, using BigDecimal and
 * HALF_UP rounding to whole units. The companion helpers divide without failing on zero, round,
 * and apply a percent-or-fixed fee. The discount methods price single discounts. calculate chains
 * subtotal, order discount, coupon, fees, additional costs and tax into one CalPayableResult.
 * Nothing is stored between calls.
 */
package fee

import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcAdditionalCostResult
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.FeeV2AdditionalCostModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcDishDiscountResultModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountDishModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountResultModel
import com.fensaren.data.checkout.model.BillExemptFeeModel
import com.fensaren.data.checkout.model.ExemptFeeType
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The checkout's fee calculation: from a bill's dish lines and fee settings to the payable
 * (subtotal, order discount, coupon, service charge, gratuity, additional costs, package and
 * delivery fees, temporary charges and tax, less exempted fees). Amounts are minor units.
 */
class FeeCalculator {

    companion object {
        fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b)

        /** a / b to 10 decimals; dividing by zero gives zero. */
        fun divide(a: BigDecimal, b: BigDecimal): BigDecimal =
            if (b.signum() == 0) BigDecimal.ZERO else a.divide(b, 10, RoundingMode.HALF_UP)

        /**
         * Rounds half away from zero to whole minor units: 12.5 becomes 13, and -12.5 becomes -13.
         */
        fun round(value: BigDecimal): Long = value.setScale(0, RoundingMode.HALF_UP).toLong()

        /** What a fee set by [method] ("percent" of [base], otherwise a fixed amount) comes to. */
        fun feeOf(method: CalculateMethod?, base: Long): Long {
            // A missing method, or a value that does not parse as a number, makes the fee zero.
            // For example, percent "10" on base 2345 gives 234.5, rounded to 235, and a fixed
            // "150" gives 150.
            val value = method?.value?.toBigDecimalOrNull() ?: return 0L
            return if (method.type == "percent") {
                round(divide(multiply(BigDecimal.valueOf(base), value), BigDecimal(100)))
            } else {
                round(value)
            }
        }
    }

    /** A discount of [discountPercent] (0.1 = 10 %) on [quantity] units priced [pricePerUnitAfterTax]. */
    fun calcPercentDiscount(
        pricePerUnitAfterTax: Double,
        quantity: BigDecimal,
        discountPercent: Double,
    ): FeeV2CalcDishDiscountResultModel {
        // Multiplies price by quantity by a fraction, keeping the exact value for the Double field
        // and the rounded value for the Long: 1250 × 2 × 0.1 = 250.
        val exact = BigDecimal.valueOf(pricePerUnitAfterTax).multiply(quantity)
            .multiply(BigDecimal.valueOf(discountPercent))
        return FeeV2CalcDishDiscountResultModel(exact.toDouble(), round(exact))
    }

    /** [discountAmount] off each of [quantity] units, never more than their price. */
    fun calcAmountDiscount(
        pricePerUnitAfterTax: Double,
        quantity: BigDecimal,
        discountAmount: Long,
    ): FeeV2CalcDishDiscountResultModel {
        val price = BigDecimal.valueOf(pricePerUnitAfterTax).multiply(quantity)
        // Caps the discount at the lines' price: 500 off each of 2 units priced 300 gives
        // min(1000, 600) = 600.
        val discount = BigDecimal.valueOf(discountAmount).multiply(quantity).min(price)
        return FeeV2CalcDishDiscountResultModel(discount.toDouble(), round(discount))
    }

    /** The order discount (amount or percent of [subtotal]) the cashier entered. */
    fun calcOrderDiscount(discountType: String, value: Double, subtotal: Long): FeeV2CalcOrderDiscountResultModel {
        val amount = if (discountType == "percent") {
            // Percent here is out of 100, not a fraction: 10 on 4567 gives 456.7, rounded to 457.
            round(BigDecimal.valueOf(subtotal).multiply(BigDecimal.valueOf(value)).divide(BigDecimal(100)))
        } else {
            BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).toLong()
        }
        // Clamps the amount between zero and the subtotal, treating a negative subtotal as zero:
        // 6000 off 4567 gives 4567.
        return FeeV2CalcOrderDiscountResultModel(discountType, value, amount.coerceIn(0L, subtotal.coerceAtLeast(0L)))
    }

    fun calculate(
        newFeeCalcOrderDiscountDishModelList: List<FeeV2CalcOrderDiscountDishModel>,
        calcOrderDiscount: FeeV2CalcOrderDiscountResultModel?,
        serviceCharge: CalculateMethod?,
        gratuity: CalculateMethod?,
        feeV2AdditionalCostModelList: List<FeeV2AdditionalCostModel>,
        calcTaxForService: CalcTaxModel?,
        isTakeawayOrder: Boolean,
        temporaryChargeFee: Long,
        deliveryFee: Long,
        packageFee: Long,
        selectUserCouponPrice: Long,
        isCardPrice: Boolean,
        isPrintFeeInfo2Net: Boolean,
        shopName: String,
        billExemptFeeList: List<BillExemptFeeModel>,
    ): CalPayableResult {
        // Dish lines: price x share, less each line's special discount.
        var subtotal = BigDecimal.ZERO
        var taxableDishes = BigDecimal.ZERO
        var dishDiscount = 0L
        var inclusiveTax = BigDecimal.ZERO
        for (dish in newFeeCalcOrderDiscountDishModelList) {
            // The coupon share is also taken off each line, and the line is floored at zero so it
            // never goes negative.
            val line = BigDecimal.valueOf(dish.price).multiply(dish.quantity)
                .subtract(BigDecimal.valueOf(dish.specialDiscount))
                .subtract(dish.couponAmount)
                .max(BigDecimal.ZERO)
            dishDiscount += dish.specialDiscount
            subtotal = subtotal.add(line)
            if (!dish.isTaxFree) {
                if (dish.isInclusiveTax) {
                    val rate = BigDecimal.valueOf(dish.taxRate).divide(BigDecimal(100))
                    // Tax already inside the price is extracted as line − line / (1 + rate): 1100
                    // at 10 % holds 1100 − 1000 = 100.
                    inclusiveTax = inclusiveTax.add(line.subtract(divide(line, BigDecimal.ONE.add(rate))))
                } else {
                    // Only tax-exclusive lines enter the taxable base; tax-free lines count toward
                    // the subtotal alone.
                    taxableDishes = taxableDishes.add(line)
                }
            }
        }
        val subtotalLong = round(subtotal)
        // The order discount and the coupon are clamped in turn so base never drops below zero:
        // subtotal 1000, discount 300 and coupon 900 give coupon 700 and base 0.
        val orderDiscount = (calcOrderDiscount?.amount ?: 0L).coerceIn(0L, subtotalLong)
        val coupon = selectUserCouponPrice.coerceIn(0L, subtotalLong - orderDiscount)
        val base = subtotalLong - orderDiscount - coupon
        // Discounts reduce the taxable dish amount in proportion.
        val taxableShare = if (subtotal.signum() == 0) BigDecimal.ZERO else divide(BigDecimal.valueOf(base), subtotal)

        val exempt = billExemptFeeList.associateBy { it.feeType }
        // Exempt amounts use the card amount when isCardPrice is set; a missing amount counts as
        // zero.
        val exemptAmount = billExemptFeeList.sumOf { (if (isCardPrice) it.cardAmount else it.amount) ?: 0L }

        // Takeaway orders carry no service charge or gratuity; otherwise both are computed on the
        // discounted base.
        val serviceFee = if (isTakeawayOrder) 0L else feeOf(serviceCharge, base)
        val gratuityFee = if (isTakeawayOrder) 0L else feeOf(gratuity, base)

        // The tax setting's value is a percent; with no setting the rate is zero.
        val taxRate = BigDecimal.valueOf(calcTaxForService?.value ?: 0.0).divide(BigDecimal(100))
        // Scales the exclusive dish total by base / subtotal, then adds the service fee: 800 of
        // exclusive dishes, base 900 of subtotal 1000 and fee 90 give 720 + 90 = 810.
        var taxable = taxableDishes.multiply(taxableShare).add(BigDecimal.valueOf(serviceFee))
        val additionalCosts = feeV2AdditionalCostModelList.map { cost ->
            val amount = if (cost.takenType == "percent") {
                round(divide(multiply(BigDecimal.valueOf(base), cost.value?.toBigDecimalOrNull() ?: BigDecimal.ZERO), BigDecimal(100)))
            } else {
                round(cost.value?.toBigDecimalOrNull() ?: BigDecimal.ZERO)
            }
            val costTaxRate = cost.tax?.rate?.toBigDecimalOrNull()?.divide(BigDecimal(100))
            // A taxable cost with a parseable rate gets its own tax; a taxable cost without one is
            // added to taxable and taxed at the order rate instead.
            val costTax = if (cost.isTaxable && costTaxRate != null) round(BigDecimal.valueOf(amount).multiply(costTaxRate)) else 0L
            if (cost.isTaxable && costTaxRate == null) taxable = taxable.add(BigDecimal.valueOf(amount))
            CalcAdditionalCostResult(cost.name, amount, costTax)
        }
        // This runs after the map above has added the rate-less costs to taxable. dishTax also
        // includes the inclusive tax, scaled by the discount share.
        val dishTax = round(taxable.multiply(taxRate)) + round(inclusiveTax.multiply(taxableShare))
        // The tax added to the payable leaves out inclusive tax, which the prices already hold,
        // and adds each cost's own tax.
        val addedTax = round(taxable.multiply(taxRate)) + additionalCosts.sumOf { it.tax }
        // A tax line is reported only when a tax setting is given.
        val taxes = if (calcTaxForService != null) {
            listOf(CalcTaxModel(calcTaxForService.name, calcTaxForService.value, dishTax, dishTax))
        } else emptyList()

        // For example, base 900, service 90, costs 50 and added tax 81, with every other fee and
        // the exempt amount at zero, give 1121. The result is then floored at zero.
        val payable = base + serviceFee + gratuityFee + additionalCosts.sumOf { it.amount } + packageFee +
                deliveryFee + temporaryChargeFee + addedTax - exemptAmount
        return CalPayableResult(
            subtotal = subtotalLong,
            dishDiscount = dishDiscount,
            orderDiscount = orderDiscount,
            serviceFee = if (exempt.containsKey(ExemptFeeType.SERVICE_FEE)) 0L else serviceFee,
            gratuity = if (exempt.containsKey(ExemptFeeType.GRATUITY)) 0L else gratuityFee,
            additionalCosts = additionalCosts,
            packageFee = packageFee,
            deliveryFee = deliveryFee,
            temporaryChargeFee = temporaryChargeFee,
            couponPrice = coupon,
            taxes = taxes,
            dishTax = dishTax,
            exemptAmount = exemptAmount,
            payable = payable.coerceAtLeast(0L),
        )
    }
}
