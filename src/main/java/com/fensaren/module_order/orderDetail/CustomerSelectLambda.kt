/*
 * Takes the customer returned by a successful login and binds it to the current order through the
 * detail view model.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.crm.model.CustomerModel

/**
 * 登录成功后绑定客户的回调（由 [LoginInputLambda] 使用）。
 */
class CustomerSelectLambda(private val activity: OrderDetailActivity) : (CustomerModel) -> Unit {
    override fun invoke(customer: CustomerModel) {
        activity.orderDetailViewModel.bindCustomer(customer)
    }
}
