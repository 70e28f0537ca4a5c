/*
 * Suspends while the view model loads the checkout record named by the bill's checkout_record_id.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.checkout.model.BillModel
import com.fensaren.module_checkout.view_model.BillViewModel

internal suspend fun LoadCheckoutRecordTask(model: BillViewModel, record: BillModel) {
  model.loadCheckoutRecord(record.checkout_record_id)
}
