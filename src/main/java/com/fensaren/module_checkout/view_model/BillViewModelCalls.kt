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
