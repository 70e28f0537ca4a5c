/*
 * Supplies four cancel-reason string resource ids in the same order as the codes in
 * CancelReasonCodes, so reordering one list without the other breaks any pairing by index.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_order.R

class CancelReasonResIds : () -> List<Int> {

    override fun invoke(): List<Int> = listOf(
        R.string.order_cancel_sold_out,
        R.string.order_cancel_dont_wanna_eat,
        R.string.order_cancel_serving_too_long,
        R.string.order_cancel_order_wrong,
    )

    companion object {
        val instance = CancelReasonResIds()
    }
}
