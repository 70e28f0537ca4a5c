/*
 * Extension helpers that reset the discount or tip fields on a SeatOrderModel and read its fee
 * amounts.
 */
package com.fensaren.module_checkout.model

import com.fensaren.data.checkout.model.totalAmount

fun SeatOrderModel.deleteOrderDiscount() {
    orderDiscountInfo = null
    discountPrice.value = 0L
    currentOrderDiscountRate = 0.0
}

fun SeatOrderModel.getPackageFeeBySelectedStatus(): Long {
    // An unselected package fee counts as zero, whatever packageFee holds.
    return if (isSelectedPackageFee.value) {
        packageFee
    } else {
        0L
    }
}

fun SeatOrderModel.getTemporaryChargeFee(): Long =
    temporaryChargeList.totalAmount()

fun SeatOrderModel.resetTips() {
    tipsAmount.value = 0L
    tipsType = null
    tipsValue = null
}
