package com.fensaren.data.printer.template

/**
 * The sections a printed sales report can hold; the names are the report_types values.
 */
enum class NewReportTypes {
    completed_self_operated_orders_summary,
    completed_self_operated_orders_type,
    completed_self_operated_orders_source,
    completed_3rd_orders_summary,
    tips_report,
    self_operated_order_tax_report,
    checkout_payment_method,
    checkout_payment_card,
    staff_management_with_waiter,
    staff_management_with_cashier,
    cash_drawer_report,
    self_operated_order_special_case,
    self_operated_order_category_sale_report,
    self_operated_order_product_sale_report,
    self_operated_order_extra_needing_report,
    self_operated_order_extra_option_report,
}
