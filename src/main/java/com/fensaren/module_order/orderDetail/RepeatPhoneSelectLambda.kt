/*
 * Binds the customer found for the repeated phone number to the current order through the detail
 * view model.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.crm.model.CustomerModel

/**
 * 重复手机号登录成功后绑定客户的回调（由 [RepeatPhoneDialogAction] 使用）。
 */
class RepeatPhoneSelectLambda(private val activity: OrderDetailActivity) : (CustomerModel) -> Unit {
    override fun invoke(customer: CustomerModel) {
        activity.orderDetailViewModel.bindCustomer(customer)
    }
}
