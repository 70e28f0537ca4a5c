/*
 * Suspending callable that hands the checkout record id from the bill's invoice request to
 * updateCheckoutRecord.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.data.crm.model.InvoiceRequestModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal class CheckoutRecordSuspendLambda(private val model: BillViewModel) {
    internal suspend operator fun invoke() {
        val invoiceRequest: InvoiceRequestModel? = model.invoiceRequest
        // Null when no invoice request is held.
        val checkoutRecordId = invoiceRequest?.checkout_record_id
        model.updateCheckoutRecord(checkoutRecordId)
    }
}
