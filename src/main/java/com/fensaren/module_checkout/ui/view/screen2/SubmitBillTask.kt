/*
 * Collects the record id and order id from the bill and its order, plus the customer's phone and
 * name. It passes them with the view model to initModelToSmsReceipt to prepare an SMS receipt.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.checkout.model.BillModel
import com.fensaren.module_checkout.model.BillOrderModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.initModelToSmsReceipt

internal suspend fun SubmitBillTask(
  model: BillViewModel,
  billModel: BillModel,
  billOrderModel: BillOrderModel
) {
  // A missing checkout_record_id becomes an empty string, while phone and name stay null when
  // there is no crm_user.
  val record_id: String = billModel.checkout_record_id ?: ""
  val order_id: String = billOrderModel.bill.order_id.toString()
  val telephone: String? = billModel.crm_user?.phone
  val name: String? = billModel.crm_user?.name
  initModelToSmsReceipt(model, record_id, order_id, telephone, name)
}
