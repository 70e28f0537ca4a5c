/*
 * Submits the register form through the CRM view model. On success, a callback logs in with the
 * form's phone number; on error, a handler can clear the form.
 */
package com.fensaren.module_order.orderDetail

import app.register.RegisterFormData

/**
 * [OrderDetailActivity] 中的表单提交回调。
 */
class FormSubmitLambda(private val activity: OrderDetailActivity) :
    (RegisterFormData, () -> Unit) -> Unit {
    override fun invoke(formData: RegisterFormData, clearFormAndWarn: () -> Unit) {
        // The phone number is read once and given to both the success callback and the error
        // handler.
        val phone = formData.phoneNumber
        activity.crmViewModel.submitPayment(
            formData = formData,
            onPhoneCheckPassed = PhoneCheckLambda(activity, phone),
            onError = SubmitErrorHandler(phone, activity, clearFormAndWarn),
        )
    }
}
