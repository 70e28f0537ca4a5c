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
