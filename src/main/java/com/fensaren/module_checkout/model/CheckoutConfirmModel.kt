package com.fensaren.module_checkout.model

import com.fensaren.module_common.calculator.model.CalculatorOutputModel

/**
 * tips and tipsRatio are var so setNewTipsAmount can set them on its copy.
 */
data class CheckoutConfirmModel (
    val calculatorOutputModel: CalculatorOutputModel,
    val paymentName: String = "",
    var tips: Long = 0,
    var tipsRatio: String = "",
    val commissionFee: Long = 0,
    val commissionFeeName: String = "",
    val changeOrUnpaid: Long = 0,
    val pointsPayment: Long = 0
)
