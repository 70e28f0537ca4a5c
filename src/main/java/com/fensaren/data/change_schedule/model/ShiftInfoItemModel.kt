package com.fensaren.data.change_schedule.model

import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.order.model.detail_v2.ServiceFeeModel

/**
 * One shift (open or ended) with its sales, tips, cash drawer and payment summaries.
 * Money is in minor units, times in epoch milliseconds.
 */
data class ShiftInfoItemModel(
    val id: String = "",
    val creator: String? = null,
    val creatorId: String? = null,
    val role: String? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val shiftDuration: Long? = null,
    val is_end: Boolean = false,
    val summary: Summary? = null,
    val tips: ShiftTipsSummary? = null,
    val transaction: ShiftTransactionSummary? = null,
    val cashDrawerSummary: CashDrawerSummary? = null,
    val gift_card_summary: GiftCardSummary? = null,
    val operationSummary: OperationSummary? = null,
    val payAmountInfo: List<PayAmountInfo>? = null,
    val payTotalInfo: PayTotalInfo? = null,
    val refundInfo: List<RefundInfo>? = null,
    val pax_checkout_summary: PaxCheckoutSummaryModel? = null,
    val pax_checkout_card_infos: List<PaxCheckoutCardInfoModel>? = null,
) {
    /** Whether the shift has ended (same as is_end). */
    @JvmName("isEndOf")
    fun is_end(): Boolean = is_end

    val shiftId: String
        get() = id
}

/** Sales summary of a shift (fee v2). */
data class Summary(
    val dishes_total_excl_tax: Long = 0,
    val discountAmount: Long = 0,
    val discountTotal: Long? = null,
    val coupon_total_amount: Long? = null,
    val pointPaymentTotal: Long? = null,
    val service_fee: ServiceFeeModel? = null,
    val gratuity: Long? = null,
    val additional_costs_amount: Long? = null,
    val temporary_charge_amount: Long = 0,
    val package_fee: Long? = null,
    val commission_fee_amount: Long? = null,
    val round_down_total_amount: Long = 0,
    val sub_total: Long? = null,
    val refund_amount_excl_tax: Long = 0,
    val nonRevenueItemTotal: Long? = null,
    val nonRevenueDiscountTotal: Long? = null,
    val nonRevenueAdjustmentTotal: Long? = null,
    val netSales: Long = 0,
    val taxes: List<ShiftTaxItem>? = null,
    val tax_exempt_list: List<ShiftTaxExemptItem>? = null,
    val refund_order_tax: Long = 0,
    val payable_tax: Long? = null,
    val special_discounts: List<AdditionalCostsListModel>? = null,
    // Row counts of the shift report (read by its printers).
    val dishesCount: Int? = null,
    val temporaryChargeCount: Int? = null,
    val additionalChargeCount: Int? = null,
    val packingChargeCount: Int? = null,
    val serviceChargeCount: Int? = null,
    val discountCount: Int? = null,
    val couponCount: Int? = null,
    val pointPaymentCount: Int? = null,
    val roundDownCount: Int? = null,
    val refundCount: Int = 0,
    val nonRevenueItemCount: Int? = null,
    val nonRevenueDiscountCount: Int? = null,
    val nonRevenueAdjustmentCount: Int? = null,
    val taxesCount: Int? = null,
    val creditCardFeeCount: Int? = null,
)

data class ShiftTaxItem(
    val name: String? = null,
    val rate: String? = null,
    val taxable_amount: Long? = null,
    val amount: Long? = null,
) {
    /** "name(rate%)", or the name alone without a rate. */
    val nameWithRate: String
        get() = if (rate.isNullOrEmpty()) name.orEmpty() else "${name.orEmpty()}($rate%)"
}

data class ShiftTaxExemptItem(
    val name: String? = null,
    val amount: Long = 0,
)

/** Tips of a shift. */
data class ShiftTipsSummary(
    val cash_tips: Long? = null,
    val cashTipsCount: Int? = null,
    val non_cash_tips: Long? = null,
    val nonCashTipsCount: Int? = null,
    val third_party_payment_tips: Long? = null,
    val gratuity: Long? = null,
    val gratuityCount: Int? = null,
    val tips_total: Long? = null,
    val tipsCount: Int? = null,
    val un_record_orders: Long? = null,
    val tips_items: List<EnterTipsItemModel>? = null,
)

/** Order counts of a shift. */
data class ShiftTransactionSummary(
    val checkout_Times: Int = 0,
    val averageIncome: Long = 0,
    val soldCategoryNumber: Int = 0,
    val soldDishesNumber: Int = 0,
    val refundTimes: Int = 0,
    val refundDishesNumber: Int = 0,
    val topUpAmount: Long? = null,
)

/** Cash drawer of a shift. */
data class CashDrawerSummary(
    val startCash: Long = 0,
    val orderIncome: Long = 0,
    val checkoutCashCount: Int? = null,
    val payIn: Long = 0,
    val payOut: Long = 0,
    val refundAmount: Long = 0,
    val refundAmountCount: Int? = null,
    val topUpCash: Long? = null,
    val expectedCash: Long = 0,
    val actualEndCash: Long = 0,
    val overCash: Long = 0,
    val shortCash: Long = 0,
)

/** Gift cards sold, reloaded, redeemed and refunded in a shift. */
data class GiftCardSummary(
    val card_sold: Int? = null,
    val sales_total: Long? = null,
    val reload_total: Long? = null,
    val reload_count: Int? = null,
    val redemption_total: Long? = null,
    val redemption_count: Int? = null,
    val refund_total: Long? = null,
    val refund_count: Int? = null,
)

/** True when the summary has any gift card activity. */
fun GiftCardSummary?.isNotEmpty(): Boolean {
    if (this == null) return false
    return (card_sold ?: 0) != 0 || (sales_total ?: 0L) != 0L || (reload_total ?: 0L) != 0L ||
        (redemption_total ?: 0L) != 0L || (refund_total ?: 0L) != 0L
}

@JvmName("isNotEmptyOf")
fun isNotEmpty(summary: GiftCardSummary?): Boolean = summary.isNotEmpty()

/** Special operations (cancel, discount, refund ...) in a shift. */
data class OperationSummary(
    val cancelOrderCount: Int? = null,
    val cancelOrderTotal: Long? = null,
    val cancelProductCount: Int? = null,
    val cancelProductTotal: Long? = null,
    val discountCount: Int? = null,
    val discountTotal: Long? = null,
    val feeExemptionCount: Int? = null,
    val feeExemptionTotal: Long? = null,
    val orderReassignmentCount: Int? = null,
    val orderReassignmentTotal: Long? = null,
    val refundCount: Int? = null,
    val refundTotal: Long? = null,
    val taxExemptionCount: Int? = null,
    val taxExemptionTotal: Long? = null,
    val temporaryChargeCount: Int? = null,
    val temporaryChargeTotal: Long? = null,
    val voucherCount: Int? = null,
    val voucherTotal: Long? = null,
    val feeExemptionItems: List<SpecialCaseItemModel>? = null,
    val taxExemptionItems: List<SpecialCaseItemModel>? = null,
    val discountItems: List<SpecialCaseItemModel>? = null,
    val voucherItems: List<SpecialCaseItemModel>? = null,
)

/** One kind of special case (a fee exemption, discount, voucher ...) with its count and amount. */
data class SpecialCaseItemModel(
    val name: String? = null,
    val count: Int? = null,
    val amount: Long? = null,
)

/** Amount taken by one payment channel. */
data class PayAmountInfo(
    val payChannel: String? = null,
    val pay_sub_channel: String? = null,
    val payment_form: String? = null,
    val edcType: String? = null,
    val amount: Long = 0,
    val count: Int? = null,
)

data class PayTotalInfo(
    val creditTotal: Long? = null,
    val creditCount: Int? = null,
    val transactionTotal: Long? = null,
    val transactionCount: Int? = null,
)

/** Amount refunded through one payment channel. */
data class RefundInfo(
    val channel: String? = null,
    val pay_sub_channel: String? = null,
    val payment_form: String? = null,
    val amount: Long = 0,
)

/** Card payments through the PAX terminal in a shift. */
data class PaxCheckoutSummaryModel(
    val sub_total: Long = 0,
    val tips_total: Long = 0,
    val total: Long = 0,
)

data class PaxCheckoutCardInfoModel(
    val name: String = "",
    val amount: Long = 0,
)

/** One card payment through the PAX terminal (credit tip audit). */
data class PaxCheckoutInfoModel(
    val table_num: String? = null,
    val meal_number: String? = null,
    val tips_amount: Long = 0,
    val total: Long = 0,
)

/** What a shift report prints: the shift and its card payments. */
data class PrintShiftDetailModel(
    val shift_info: ShiftInfoItemModel = ShiftInfoItemModel(),
    val pax_checkout_infos: List<PaxCheckoutInfoModel>? = null,
    val currenShopCurrencySymbol: String? = null,
) {
    /** A report of a shift the app already has (no card payments listed). */
    constructor(currenShopCurrencySymbol: String?, shiftData: ShiftInfoItemModel) :
        this(shift_info = shiftData, currenShopCurrencySymbol = currenShopCurrencySymbol)
}
