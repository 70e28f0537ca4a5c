package com.fensaren.data.report.model

/**
 * A sales report to print (shop report, shift report): the shop's own orders by section, and the
 * delivery platforms' orders. Amounts are in minor currency units.
 */
data class ReportPrintDataV3Model(
    val self_operated_order_report: SelfOperatedOrderReportModel? = null,
    val third_party_order_report: ThirdPartyOrderReportModel? = null,
)

/** The report sections of the shop's own orders; a section left null is not printed. */
data class SelfOperatedOrderReportModel(
    val sales_overview: ReportV3SalesOverviewModel? = null,
    val completed_order_summary_v2: InStoreCompletedOrderSummaryV2Model? = null,
    val order_type_summary: ReportV3CommonSummaryModel? = null,
    val order_source_summary: ReportV3CommonSummaryModel? = null,
    val tips_report: ReportV3TipsReportModel? = null,
    val tax_report: TaxReportModel? = null,
    val payment_method_report: ReportV3CommonListModel? = null,
    val payment_card_report: ReportV3CommonListModel? = null,
    val waiter_report: ReportV3CommonListModel? = null,
    val cashier_report: ReportV3CommonListModel? = null,
    val cash_drawer_report: CashDrawerReportModel? = null,
    val special_case_report: ReportV3CommonListModel? = null,
    val category_report: AmountQuantityReportModel? = null,
    val product_report: AmountQuantityReportModel? = null,
    val extra_needing_report: AmountQuantityReportModel? = null,
    val extra_option_report: AmountQuantityReportModel? = null,
)

data class ThirdPartyOrderReportModel(
    val platform_summary: List<ReportV3PrintListItemModel>? = null,
)

/** One row of a report list: name, count and amount, with optional sub rows. */
data class ReportV3PrintListItemModel(
    val name: String? = null,
    val quantity: Long = 0,
    val amount: Long? = null,
    val sub_list: List<ReportV3PrintListItemModel>? = null,
)

data class ReportV3SalesOverviewModel(
    val paid_orders_quantity: Long? = null,
    val total_paid: Long? = null,
    val payable_tax_total: Long? = null,
    val total_refund: Long? = null,
    val actual_sales: Long? = null,
    val refunded_orders_quantity: Long? = null,
    val tips_total: Long? = null,
)

data class InStoreCompletedOrderSummaryV2Model(
    val product_total_pre_tax: Long? = null,
    val extra_needing_total_pre_tax: Long? = null,
    val special_discount: Long? = null,
    val vat_exempt_sales: Long? = null,
    val discount: Long? = null,
    val coupon: Long? = null,
    val service_fee: Long? = null,
    val additional_costs: Long? = null,
    val temporary_charge: Long? = null,
    val package_fee: Long? = null,
    val delivery_fee: Long? = null,
    val tax: Long? = null,
    val total_tax: Long? = null,
    val online_tips_amount: Long? = null,
    val gratuity: Long? = null,
    val commission_fee: Long? = null,
    val round_down: Long? = null,
    val cash_voucher: Long? = null,
    val total_paid: Long? = null,
    val total_refund: Long? = null,
    val actual_sales: Long? = null,
    val paid_quantity: Long? = null,
    val refunded_quantity: Long? = null,
)

/** A report with a row list (list) and its totals. */
data class ReportV3CommonSummaryModel(
    val list: List<ReportV3PrintListItemModel>? = null,
    val total_quantity: Long? = null,
    val total_amount: Long? = null,
)

/** A report with a row list (items) and its totals. */
data class ReportV3CommonListModel(
    val items: List<ReportV3PrintListItemModel>? = null,
    val total_quantity: Long? = null,
    val total_amount: Long? = null,
)

data class ReportV3TipsReportModel(
    val tips_total: Long? = null,
    val cash_tips: Long? = null,
    val non_cash: Long? = null,
    val online_tips_total: Long? = null,
    val gratuity: Long? = null,
)

data class TaxReportModel(
    val payable_taxes: List<PayableTaxModel>? = null,
    val refund_order_tax: Long? = null,
    val amount: Long? = null,
)

/** One tax: its name with the rate ("VAT 7%") and amount. */
data class PayableTaxModel(
    val nameWithRate: String = "",
    val amount: Long? = null,
)

/** A quantity report (categories, products, extras): rows and totals. */
data class AmountQuantityReportModel(
    val items: List<ReportV3PrintListItemModel>? = null,
    val quantity: Long = 0,
    val amount: Long? = null,
)

/** Cash put into and taken out of the drawer, one row per note. */
data class CashDrawerReportModel(
    val pay_in_list: List<ReportV3PrintListItemModel>? = null,
    val pay_in_total: Long? = null,
    val pay_out_list: List<ReportV3PrintListItemModel>? = null,
    val pay_out_total: Long? = null,
)
