package com.fensaren.module_checkout.view_model

/*
 * Receipt and payment calls under the names the customer display pages import.
 */

/** Prepares the email receipt of [checkoutRecordId] (order [orderId]) for [customerName] at [email]. */
fun BillViewModel.openEmailReceipt(checkoutRecordId: String, orderId: String, customerName: String?, email: String?) =
    initModelToEmailReceipt(checkoutRecordId, orderId, customerName, email)

fun openSmsReceipt(viewModel: BillViewModel, checkoutRecordId: String, orderId: String, phone: String?, name: String?) =
    viewModel.openSmsReceipt(checkoutRecordId, orderId, phone, name)

fun sendSmsReceipt(viewModel: BillViewModel, phone: String, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) =
    viewModel.sendSmsReceipt(phone, onSuccess, onFailure)

fun sendEmailReceipt(viewModel: BillViewModel, email: String, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) =
    viewModel.sendEmailReceipt(email, onSuccess, onFailure)

fun startCardPayment(viewModel: BillViewModel) = viewModel.startCardPayment()

/** Selects the pay method at [index]; null (no such method) leaves the selection as it is. */
fun BillViewModel.selectPaymentMethod(country: String?, index: Int?) {
    if (index != null) selectPaymentMethod(country, index)
}
