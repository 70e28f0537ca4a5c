/*
 * Sorts bill orders by seat number in ascending natural order.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOrderModel

private class SeatNumberComparator : Comparator<BillOrderModel> {
    override fun compare(
        o1: BillOrderModel,
        o2: BillOrderModel
    ): Int {
        return compareValues(o1.seatNumber, o2.seatNumber)
    }
}
