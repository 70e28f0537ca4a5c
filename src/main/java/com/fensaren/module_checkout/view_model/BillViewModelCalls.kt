package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.BillOrderModel

/*
 * The bill view model's helpers (BillViewModelExt.kt) with the view model as first argument, as
 * the payable area calls them.
 */

fun updatePaidSummary(viewModel: BillViewModel): String = viewModel.updatePaidSummary()

fun getRoundDownPriceString(viewModel: BillViewModel, bill: BillOrderModel): String = viewModel.getRoundDownPriceString(bill)

fun getPointsPaymentAmount(viewModel: BillViewModel): Long = viewModel.getPointsPaymentAmount()

fun calculateToPayAmount(viewModel: BillViewModel): Long = viewModel.calculateToPayAmount()

fun formatChangeAmount(viewModel: BillViewModel): String = viewModel.formatChangeAmount()

fun formatPointsPaymentDisplay(viewModel: BillViewModel): String = viewModel.formatPointsPaymentDisplay()

fun isMixPaymentNeeded(viewModel: BillViewModel): Boolean = viewModel.isMixPaymentNeeded()

fun needsMixPaymentForGiftCard(viewModel: BillViewModel): Boolean = viewModel.needsMixPaymentForGiftCard()

/** Whether the payable is taken at card price (the argument of BillOrderModel.getPayable). */
fun BillViewModel.payableState(): Boolean = mustUseCardPriceForBill()

/** Whether the bill is shown at card price. */
fun isCardPriceUsed(viewModel: BillViewModel): Boolean = viewModel.isCardPriceUsed()

/* Names the adjust-amount dialog imports (the members of BillViewModel serve the calls). */
fun cashRoundingMode(viewModel: BillViewModel): Boolean = viewModel.cashRoundingMode()
fun cashRoundingText(viewModel: BillViewModel, bill: com.fensaren.module_checkout.model.BillOrderModel): String = viewModel.cashRoundingText(bill)
fun extraAmount(viewModel: BillViewModel): Long = viewModel.extraAmount()
fun payableAmount(viewModel: BillViewModel, withSubCharge: Boolean, isUnPaid: Boolean = false): Long =
    viewModel.payableAmount(withSubCharge, isUnPaid)

fun isCardPayment(viewModel: BillViewModel): Boolean = viewModel.isCardPayment()

/** Whether the card price is the one the bill is paid at. */
fun isCardPriceSelected(viewModel: BillViewModel): Boolean = !viewModel.isCashPriceSelected()

fun calculatePayableAmount(viewModel: BillViewModel, isMixPayment: Boolean): Long = viewModel.calculatePayableAmount(isMixPayment)

/** Whether [bill] (the current bill when null) is paid at card price. */
fun mustUseCardPriceForBill(viewModel: BillViewModel, bill: BillOrderModel? = null): Boolean = viewModel.mustUseCardPriceForBill(bill)

/** Whether the bill being paid is at card price (the argument of the bill's price helpers). */
fun currentOrder(viewModel: BillViewModel): Boolean = viewModel.mustUseCardPriceForBill()

fun pricingContext(viewModel: BillViewModel): Boolean = viewModel.pricingContext()

fun payableContext(viewModel: BillViewModel): Boolean = viewModel.payableContext()

fun calculateAmountDue(viewModel: BillViewModel, includeDeposit: Boolean): Long = viewModel.calculateAmountDue(includeDeposit)

fun calculateSplitAmount(viewModel: BillViewModel): Boolean = viewModel.calculateSplitAmount()

/** Prepares the SMS receipt of [recordId] (order [orderId]) for [phone] / [name]. */
fun initModelToSmsReceipt(viewModel: BillViewModel, recordId: String, orderId: String, phone: String?, name: String?) =
    viewModel.initModelToSmsReceipt(recordId, orderId, phone, name)

/** Prepares the email receipt; a missing [orderId] is sent empty. */
fun BillViewModel.initModelToEmailReceipt(checkoutRecordId: String, orderId: String?, customerName: String?, email: String?) =
    initModelToEmailReceipt(checkoutRecordId, orderId.orEmpty(), customerName, email)

/** The keyed amount in minor units. */
val com.fensaren.module_common.calculator.model.CalculatorOutputModel.amount: Long get() = getAmount()

/** Whether the channel is a Dejavoo (iPOSpays) terminal. */
val com.fensaren.data.shop.model.PayChannelListModel.isDeJaVooPay: Boolean get() = enum == "ipos_pays"

/** Whether the channel is Dime credit. */
val com.fensaren.data.shop.model.PayChannelListModel.isDimeCredit: Boolean get() = com.fensaren.data.shop.model.isDimeCredit(this)

/** Whether the channel is the gift card. */
val com.fensaren.data.shop.model.PayChannelListModel.isGiftCardPay: Boolean get() = enum == "gift_card"

/**
 * Prints the checkout receipt [checkoutRecordId] of [orderId] on [printer]; [onFinished] runs
 * when the printer reported back. [shopStoreCode] and [sessionValue] tag the print.
 */
suspend fun com.fensaren.data.printer.repository.PrinterRepository.printReceipt(
    shopId: String,
    orderId: String,
    shopStoreCode: String,
    checkoutRecordId: String?,
    printer: com.fensaren.export_db.entity.PrinterEntity,
    count: Int,
    kitchenSetting: com.fensaren.export_db.entity.KitchenSetting?,
    onFinished: () -> Unit,
    sessionValue: String,
) = queryContentAndPrint(
    shopId = shopId,
    orderId = orderId,
    receiptType = "checkout",
    extendId = checkoutRecordId.orEmpty(),
    printerEntity = printer,
    count = count,
    kitchenSetting = kitchenSetting,
    onSuccess = onFinished,
    onFailure = { onFinished() },
)
