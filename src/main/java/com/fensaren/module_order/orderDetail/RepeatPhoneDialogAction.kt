/*
 * When the already-registered dialog is confirmed, this logs in with that phone number and binds
 * the customer it returns.
 */
package com.fensaren.module_order.orderDetail

/**
 * 重复手机号弹窗确认回调：用该手机号登录（由 [SubmitErrorHandler] 使用）。
 */
class RepeatPhoneDialogAction(
    private val activity: OrderDetailActivity,
    private val phone: String,
) : () -> Unit {
    override fun invoke() {
        activity.crmViewModel.cdsLogin(phone, RepeatPhoneSelectLambda(activity))
    }
}
