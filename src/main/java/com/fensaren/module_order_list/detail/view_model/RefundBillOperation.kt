package com.fensaren.module_order_list.detail.view_model

/**
 * What a tap on a dish line of an item refund does: one more, one less, or the whole line on/off.
 */
enum class RefundBillOperation {
    Increase,
    Decrease,
    SelectItem,
}
