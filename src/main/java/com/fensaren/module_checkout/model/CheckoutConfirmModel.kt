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
) {
    /**
     * A confirmation built from the bill: [paidAmount] is the amount due (after points), so the change (negative)
     * or the part left unpaid (positive) is what the keyed-in amount leaves of it.
     */
    constructor(
        confirmInfoModel: CalculatorOutputModel,
        paymentName: String,
        paidAmount: Long,
        commissionFeeAmount: Long,
        qrChargeName: String,
        points_payment_amount: Long,
    ) : this(
        calculatorOutputModel = confirmInfoModel,
        paymentName = paymentName,
        commissionFee = commissionFeeAmount,
        commissionFeeName = qrChargeName,
        changeOrUnpaid = paidAmount - confirmInfoModel.getAmount(),
        pointsPayment = points_payment_amount,
    )
}
