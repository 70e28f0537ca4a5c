package com.fensaren.module_checkout.online_pay

import android.graphics.Bitmap
import app.bluetooth.PrintTaskSender
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository

/** Creates the online payment; [preCheckoutRecordId] is the pre-checkout it pays. */
suspend fun OnlinePayRepository.createOnlinePay(
    orderId: String,
    platformMethodId: String,
    subject: String,
    authorizationCode: String = "",
    preCheckoutRecordId: String,
): Result<CreateOnlinePayModel?> = createOnlinePay(
    orderId = orderId,
    platformMethodId = platformMethodId,
    subject = subject,
    authorizationCode = authorizationCode,
    preCheckoutId = preCheckoutRecordId,
)

/** Prints [bitmap] (e.g. the payment QR code) on the local printer [sn] of [brand]. */
fun PrintTaskSender.sendBitmap(bitmap: Bitmap, sn: String, brand: String) = printImage(bitmap, sn, brand)
