/*
 * Supplies four cancel-reason codes, in the same order as the strings in CancelReasonResIds.
 */
package com.fensaren.module_order.orderDetail

class CancelReasonCodes : () -> List<String> {

    override fun invoke(): List<String> = listOf(
        "sold_out", "do_not_wanna_eat", "service_time_too_long", "order_wrong"
    )

    companion object {
        val instance = CancelReasonCodes()
    }
}
