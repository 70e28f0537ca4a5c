/*
 * Binds the customer from the phone-number login to the current order through the detail view
 * model.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.crm.model.CustomerModel

/**
 * 登录成功后绑定客户的回调（由 [PhoneCheckLambda] 使用）。
 */
class PhoneCheckSuccessLambda(private val activity: OrderDetailActivity) : (CustomerModel) -> Unit {
    override fun invoke(customer: CustomerModel) {
        activity.orderDetailViewModel.bindCustomer(customer)
    }
}
