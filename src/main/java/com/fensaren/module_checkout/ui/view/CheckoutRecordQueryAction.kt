/*
 * Suspending action that queries the checkout record whose id is on the order's bill; it returns
 * without a query when the order or bill is null.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.view_model.BillViewModel

class CheckoutRecordQueryAction(
    private val order: BillOrderModel?,
    private val viewModel: BillViewModel
) {
    suspend operator fun invoke() {
        viewModel.queryCheckoutRecord((order?.bill ?: return).checkout_record_id)
    }
}
