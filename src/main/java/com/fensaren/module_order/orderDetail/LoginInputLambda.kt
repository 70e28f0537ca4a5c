/*
 * Logs in with the entered text and, on success, binds the returned customer to the order.
 */
package com.fensaren.module_order.orderDetail

/**
 * [OrderDetailActivity] 中的登录输入回调：以输入内容登录，成功后绑定客户。
 */
class LoginInputLambda(private val activity: OrderDetailActivity) : (String) -> Unit {
    override fun invoke(loginInput: String) {
        activity.crmViewModel.cdsLogin(loginInput, CustomerSelectLambda(activity))
    }
}
