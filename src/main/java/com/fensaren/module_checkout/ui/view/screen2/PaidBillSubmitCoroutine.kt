/*
 * Suspending helper that submits the paid bill by its checkout record id, passing null when
 * billOrder has no bill.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.view_model.BillViewModel

suspend fun PaidBillSubmitCoroutine(model: BillViewModel, billOrder: BillOrderModel){
    model.submitPaidBill(
        billOrder.bill?.checkout_record_id
    )
}
