/*
 * Turns an order's fare data into the ordered list of fee rows shown for it, each row a label, a
 * cash amount and an optional card amount. When the fare's dual_price_fare_list holds a cash_price
 * entry, every section reads that entry and pairs it with the card_price entry. Otherwise each
 * section falls back to the outer fare fields, and its rows carry no card amount. The fee version
 * flag decides how the service fee is named and whether taxes are listed per dish near the top
 * (V1) or as a closing block (V2).
 */
package order.fee

import app.util.StringResources
import com.fensaren.data.order.model.detail_v2.AdditionalCost
import com.fensaren.data.order.model.detail_v2.CouponListModel
import com.fensaren.data.order.model.detail_v2.DualPriceFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailFareModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel
import com.fensaren.data.order.model.detail_v2.ext.isFeeV2
import com.fensaren.data.order.model.detail_v2.ext.serviceFeeName
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.module_order.R
import pricing.buildAdditionalCostName
import pricing.buildServiceFeeName
import util.orFalse

/**
 * 构建费用项列表
 */
fun buildFeeItems(state: OrderFeeData): List<OrderFeeInfoItem> {
    // Rows are appended in a fixed order: subtotal, tax-excluded subtotal, product taxes, coupons,
    // service fee, tip, packing fee, misc. fees, then V2 taxes; callers receive that order
    // unchanged.
    val result: MutableList<OrderFeeInfoItem> = arrayListOf()

    // A null order is allowed: every source below is then null, zero or empty, so no row is added
    // and an empty list is returned.
    val orderDetail: OrderDetailModel? = state.orderDetail

    val isFeeV2: Boolean = orderDetail?.isFeeV2.orFalse()
    val serviceFeeTaxModel: TaxModel? =
        orderDetail?.payment?.offline_payment?.unpaid_service_fee?.tax
    // V2 takes the order's own service-fee name; V1 builds it from the taxable flag and from the
    // rate and name of the unpaid offline service fee's tax, passing a missing rate or name as an
    // empty string.
    val serviceFeeName: String? = if (isFeeV2) {
        orderDetail?.serviceFeeName
    } else {
        val taxable = state.serviceFeeTaxable.orFalse()
        val rate = serviceFeeTaxModel?.rate.orEmpty()
        val taxName = serviceFeeTaxModel?.name.orEmpty()
        buildServiceFeeName(taxable, rate, taxName)
    }

    // V1 和 V2 通用的外层 fare fallback（双价格时作为兜底，单价格时作为唯一数据源）
    val fareTotals: OrderDetailFareModel? = orderDetail?.fare
    // Only the single-price path reads this; with a cash fare the service fee comes from that
    // entry instead, and a missing value counts as zero, so no row is added.
    val serviceFeeAmount: Long = orderDetail?.fare?.service_fee?.amount ?: 0L
    val fareGratuityModel: ServiceFeeModel? = fareTotals?.gratuity
    val packageFee: Long? = fareTotals?.package_fee
    val couponAmount: Long = fareTotals?.coupon_total ?: 0L
    val couponList: List<CouponListModel> = fareTotals?.coupon_list ?: emptyList()
    val additionalCosts: List<AdditionalCost> = fareTotals?.additional_costs ?: emptyList()
    val dualPriceList: List<DualPriceFareModel>? = fareTotals?.dual_price_fare_list
    // The first cash_price entry switches every section to dual-price mode; a missing card_price
    // entry only leaves the card amounts null, so rows still appear.
    val cashFare: DualPriceFareModel? = dualPriceList?.find { it.type == "cash_price" }
    val cardFare: DualPriceFareModel? = dualPriceList?.find { it.type == "card_price" }

    // Subtotal（v1: dual_price_fare_list.dishes_total; v2: 同上）
    cashFare?.let { cash ->
        if (cash.dishes_total > 0) {
            // Added only for a positive cash dishes_total; the card amount is the card entry's
            // value, or null.
            result.add(
                OrderFeeInfoItem(
                    StringResources.getString(R.string.subtotal),
                    cash.dishes_total,
                    cardFare?.dishes_total
                )
            )
        }
    }

    // Subtotal (Tax excl.) when prices are tax-inclusive
    if (state.isDishesInclusiveTax && cashFare != null && cashFare!!.dishes_total_excl_tax > 0) {
        // The leading spaces indent this row under the subtotal; it needs tax-inclusive dishes and
        // a positive tax-excluded cash subtotal.
        result.add(
            OrderFeeInfoItem(
                "     " + StringResources.getString(R.string.new_fee_product_amount),
                cashFare!!.dishes_total_excl_tax,
                cardFare?.dishes_total_excl_tax
            )
        )
    }

    // Product Tax (V1 only)
    if (!isFeeV2 && !state.isDishesInclusiveTax) {
        // Product taxes are listed only for V1 with tax-exclusive dishes; in dual-price mode each
        // card tax is paired by list position, not by name, so it matches only when both lists
        // keep the same order.
        if (cashFare != null) {
            // 双价格模式：从 DualPriceFareModel.dishes_taxes 获取
            cashFare.dishes_taxes?.forEachIndexed { index, dt ->
                val amt = dt.payable_amount?.toLong()
                if (amt != null && amt > 0L) {
                    result.add(
                        OrderFeeInfoItem(
                            dt.name.orEmpty(),
                            amt,
                            cardFare?.dishes_taxes?.getOrNull(index)?.payable_amount
                        )
                    )
                }
            }
        } else {
            // 单价格模式：从外层 fare.dishes_taxes 获取
            val dishTaxes = fareTotals?.dishes_taxes ?: emptyList()
            dishTaxes.forEach { dt ->
                val amt = dt.payable_amount?.toLong()
                if (amt != null && amt > 0L) {
                    result.add(OrderFeeInfoItem(dt.name.orEmpty(), amt))
                }
            }
        }
    }

    // Coupon Discount
    if (couponAmount > 0 || couponList.isNotEmpty()) {
        // 从 fareTotals.coupon_list 逐条解析
        couponList.forEach { ci ->
            val amt = ci.amount?.toLong()
            // Each coupon becomes a negative row, e.g. an amount of 500 gives -500; a positive
            // coupon_total with an empty list adds nothing, since only listed coupons are shown.
            if (amt != null && amt > 0L) {
                result.add(OrderFeeInfoItem(ci.name.orEmpty(), 0 - amt))
            }
        }
    }

    // Service Fee
    if (cashFare != null) {
        // A null or non-positive cash amount adds no row; the row takes the service-fee name built
        // above.
        cashFare.service_fee?.amount?.toLong()?.let { amt ->
            if (amt > 0) {
                result.add(
                    OrderFeeInfoItem(
                        serviceFeeName.orEmpty(),
                        amt,
                        cardFare?.service_fee?.amount
                    )
                )
            }
        }
    } else {
        if (serviceFeeAmount > 0) {
            result.add(OrderFeeInfoItem(serviceFeeName.orEmpty(), serviceFeeAmount))
        }
    }

    // Tip
    if (cashFare != null) {
        cashFare.gratuity?.amount?.toLong()?.let { amt ->
            if (amt > 0) {
                // The label is the gratuity text followed by getRate's result for cal_method, or
                // by nothing when cal_method is null.
                val rateName = cashFare.gratuity?.cal_method?.let {
                    getRate(it)
                }.orEmpty()
                result.add(
                    OrderFeeInfoItem(
                        "${StringResources.getString(R.string.new_print_gratuity_amount)}${rateName}",
                        amt,
                        cardFare?.gratuity?.amount
                    )
                )
            }
        }
    } else if (fareGratuityModel != null) {
        // Single-price tips come from the outer fare gratuity and carry no card amount.
        fareGratuityModel.amount?.toLong()?.let { amt ->
            if (amt > 0) {
                val rateName = fareGratuityModel.cal_method?.let {
                    getRate(it)
                }.orEmpty()
                result.add(
                    OrderFeeInfoItem(
                        "${StringResources.getString(R.string.new_print_gratuity_amount)}${rateName}",
                        amt
                    )
                )
            }
        }
    }

    // Packing Fee
    if (cashFare != null) {
        // A packing fee of zero or less, or a missing outer package_fee, adds no row.
        if (cashFare.package_fee > 0) {
            result.add(
                OrderFeeInfoItem(
                    StringResources.getString(R.string.print_packing_fee),
                    cashFare.package_fee,
                    cardFare?.package_fee
                )
            )
        }
    } else {
        if (packageFee != null) {
            if (packageFee > 0) {
                result.add(
                    OrderFeeInfoItem(
                        StringResources.getString(R.string.print_packing_fee),
                        packageFee
                    )
                )
            }
        }
    }

    // Misc. Fees
    if (cashFare != null) {
        // 双价格模式：从 DualPriceFareModel.additional_costs 获取（模型属性名含下划线）
        cashFare.additional_costs?.forEach { cost ->
            result.add(
                OrderFeeInfoItem(
                    buildAdditionalCostName(cost.name, cost.cal_method),
                    cost.amount,
                    cardFare?.additional_costs?.find { it.name == cost.name }?.amount
                )
            )
        }
    } else {
        // 单价格模式：从外层  fare.additional_costs 获取（驼峰属性名，直连模型不含下划线）
        additionalCosts.forEach { cost ->
            result.add(
                OrderFeeInfoItem(
                    buildAdditionalCostName(cost.name, cost.calculateMethod),
                    cost.amount
                )
            )
        }
    }

    // Taxes (V2 only)
    if (isFeeV2) {
        // V2 taxes close the list, labelled as name and percent, e.g. name GST with rate 5 gives
        // GST(5%); card amounts are matched by tax name, so taxes sharing a name all pair with the
        // first card match.
        if (cashFare != null) {
            // 双价格模式：从 DualPriceFareModel.taxes 获取
            cashFare.taxes?.forEach { tax ->
                val amt = tax.payable_amount?.toLong()
                if (amt != null && amt > 0L) {
                    result.add(
                        OrderFeeInfoItem(
                            "${tax.name.orEmpty()}(${tax.rate.orEmpty()}%)",
                            amt,
                            cardFare?.taxes?.find { it.name == tax.name }?.payable_amount
                        )
                    )
                }
            }
        } else {
            // 单价格模式：从外层  fare.taxes 获取
            val taxes = fareTotals?.taxes ?: emptyList()
            taxes.forEach { tax ->
                val amt = tax.payable_amount?.toLong()
                if (amt != null && amt > 0L) {
                    result.add(
                        OrderFeeInfoItem(
                            "${tax.name.orEmpty()}(${tax.rate.orEmpty()}%)",
                            amt
                        )
                    )
                }
            }
        }
    }

    return result
}
