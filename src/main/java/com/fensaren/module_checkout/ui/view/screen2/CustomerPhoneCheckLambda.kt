/*
 * Ignores the CustomerModel it is given. It starts a CRMViewModel lookup of the phone captured at
 * construction and passes CustomerLookupCallback to update the bill screen's flags.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_crm.CRMViewModel

class CustomerPhoneCheckLambda(private val crmViewModel: CRMViewModel, private val phone: String, private val billModel: BillViewModel) : (CustomerModel) -> Unit {
    override fun invoke(customer: CustomerModel) {
        crmViewModel.findCustomerByPhone(
            phone,
            CustomerLookupCallback(billModel)
        )
    }
}
