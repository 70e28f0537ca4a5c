package app.order.sms

import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

/** Sends the SMS receipt to [phone]; [onError] runs when it could not be sent. */
fun OrderOperationViewModel.confirmSmsReceipt(phone: String, onSuccess: (() -> Unit)?, onError: (() -> Unit)?) =
    confirmSmsReceipt(phone = phone, onSuccess = onSuccess, onFailure = onError)
