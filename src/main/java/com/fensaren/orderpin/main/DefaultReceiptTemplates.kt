package com.fensaren.orderpin.main

import com.fensaren.data.printer.model.ReceiptTemplate

/**
 * The built-in receipt templates stored when the shop's templates can't be fetched and none are
 * stored yet: one per receipt type, header and footer off (the receipt prints its content only).
 */
object DefaultReceiptTemplates {
    private fun template(receiptType: String) = ReceiptTemplate(receipt_type = receiptType)

    fun billTemplate() = template("bill")
    fun preBillTemplate() = template("pre_bill")
    fun checkoutTemplate() = template("checkout")
    fun customerTemplate() = template("customer")
    fun kitchenTemplate() = template("kitchen")
    fun labelTemplate() = template("label")
    fun deliveryTemplate() = template("delivery")
    fun refundTemplate() = template("refund")
    fun shiftReportTemplate() = template("shift_report")
    fun dailyReportTemplate() = template("daily_report")
    fun takeawayTemplate() = template("takeaway")
}
