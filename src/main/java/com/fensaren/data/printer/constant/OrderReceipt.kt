package com.fensaren.data.printer.constant

/**
 * The customer receipt types a printer can be set to print; the names are the paper_type values.
 */
enum class OrderReceipt {
    customer_dine_in,
    customer_take_away,
    customer_delivery,
    customer_self_pick_up,
    customer_self_delivery,
    pre_checkout,
    checkout,
    report,
    temporary_table_code,
    refund,
}
