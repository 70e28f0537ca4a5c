/*
 * A suspend block that asks the view model to print checkout records for each bill in list order,
 * using the same print type for all of them. An empty list makes no calls.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.module_order_list.common.model.BillInfoVO
import kotlinx.coroutines.CoroutineScope

class PrintBillListLambda(
    private val bills: List<BillInfoVO>,
    private val model: OrderOperationViewModel,
    private val printType: String
) : suspend (CoroutineScope) -> Unit {
    private inline fun printBillList() {

        for (bill in bills) {
            // Each id is wrapped in a one-item list, or passed as null when the bill lacks it. A
            // bill with neither id still triggers a call with two nulls.
            model.printAllCheckoutRecord(
                printType,
                if (bill.getCheckoutRecordId() != null) listOf(bill.getCheckoutRecordId()) else null,
                if (bill.getRefundRecordId() != null) listOf(bill.getRefundRecordId()) else null
            )
        }
    }

    override suspend operator fun invoke(scope: CoroutineScope) {
        printBillList()
    }
}
