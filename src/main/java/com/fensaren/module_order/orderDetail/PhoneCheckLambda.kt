/*
 * Runs after the phone check passes. It logs in again using the captured phone number, not the
 * customer it receives, and then binds the customer that login returns.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.data.crm.model.CustomerModel

/**
 * [FormSubmitLambda] 提交成功后的回调：用表单中的手机号登录，并绑定客户。
 */
class PhoneCheckLambda(
    private val activity: OrderDetailActivity,
    private val phone: String,
) : (CustomerModel) -> Unit {
    override fun invoke(customer: CustomerModel) {
        activity.crmViewModel.cdsLogin(phone, PhoneCheckSuccessLambda(activity))
    }
}
