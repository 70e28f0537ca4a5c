/*
 * Fetches the CRM customer for checkout, taking the user id from the bill's crm_user.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.crm.model.CustomerModel

internal class CustomerInfoFetcher(private val viewModel: BillViewModel) {
    public suspend fun invoke(): kotlin.Result<CustomerModel> {
      val crmRepository = this.viewModel.crmRepository()
      val billOrderModel = this.viewModel.billOrderModel()
      val userId = billOrderModel?.bill?.crm_user?.user_id
      // A missing bill, crm_user or user id yields an empty id rather than skipping the call.
      return crmRepository.customerDetailForCheckout(userId ?: "")
    }
}
