/*
 * The callback handed to the CRM bind call by RegisterCustomerLambda; it ignores the customer it
 * receives and moves the bill model from saving to saved.
 */
package com.fensaren.module_checkout.ui.view.screen2

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_checkout.view_model.BillViewModel

// 回调：客户绑定完成后结束保存中状态并标记已保存
class SetCustomerHandledLambda(
    private val model: BillViewModel
) : (CustomerModel) -> Unit {
    
    override fun invoke(it: CustomerModel) {
        model.customerSaving.value = false
        model.customerSaved.value = true
    }
}
