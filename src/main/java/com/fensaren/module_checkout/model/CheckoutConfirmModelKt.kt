/*
 * Derives checkout totals from the calculator amount, points, tips and commission fee, and
 * replaces the tips on a copy.
 */
@file:JvmName("CheckoutConfirmModelKt")

package com.fensaren.module_checkout.model

import com.fensaren.module_common.calculator.model.deepCopy

fun CheckoutConfirmModel.deepCopy(): CheckoutConfirmModel {
    return this.copy(calculatorOutputModel = calculatorOutputModel.deepCopy())
}

/**
 * Points cancel out, so this is amount minus tips minus commission fee.
 */
fun CheckoutConfirmModel.getInputAmount(): Long{
    return this.getTotalAmountWithAllPaymentMethod() - this.tips - this.commissionFee - this.pointsPayment
}

fun CheckoutConfirmModel.getTotalAmount(): Long{
    return this.calculatorOutputModel.amount
}

fun CheckoutConfirmModel.getTotalAmountWithAllPaymentMethod(): Long{
    return this.getTotalAmount() + this.pointsPayment
}

/**
 * Equals amount minus tips, since points are added and then removed.
 */
fun CheckoutConfirmModel.getTotalAmountWithoutTips(): Long{
    return this.getTotalAmountWithAllPaymentMethod() - this.tips - this.pointsPayment
}

fun CheckoutConfirmModel.setNewTipsAmount(tipAmount: Long, tipsValue: String): CheckoutConfirmModel{
    return this.deepCopy().apply {
        // Taken before tips is overwritten; e.g. amount 1000 with old tips 100 and new tips 150
        // gives "1050".
        val totalAmountBeforeAddTips = getTotalAmountWithoutTips()
        tips = tipAmount
        tipsRatio = tipsValue
        calculatorOutputModel.calculatorValue.value = (totalAmountBeforeAddTips + tipAmount).toString()
    }
}
