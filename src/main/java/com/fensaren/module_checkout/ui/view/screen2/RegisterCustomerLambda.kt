/*
 * Works as a customer callback that binds the stored phone through the CRM view model and passes
 * SetCustomerHandledLambda as the follow-up.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_crm.CRMViewModel

// 回调：执行 crm.bindCustomer，完成后更新 BillViewModel 状态
class RegisterCustomerLambda(
    private val crm: CRMViewModel,
    private val phone: String,
    private val model: BillViewModel
) : (CustomerModel) -> Unit {
    
    /**
     * The customer received here is ignored; only the phone captured at construction is bound.
     */
    override fun invoke(it: CustomerModel) {
        crm.bindCustomer(phone, SetCustomerHandledLambda(model))
    }
}
